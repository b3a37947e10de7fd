/*
 * Holds one error entry: a numeric code plus the message to show. Gson reads the message from the
 * JSON key display_message.
 */
package com.branetix.extramessage.bili.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** One entry of the server's "errors" list. */
public class LZError implements Serializable {
    private int code;
    @SerializedName("display_message")
    private String displayMessage;

    public int getCode() {
        return code;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }
}
