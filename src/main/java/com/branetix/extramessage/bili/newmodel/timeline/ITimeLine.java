/*
 * Contract for a timeline entry: author name, avatar, settable content and one of two entry types.
 */
package com.branetix.extramessage.bili.newmodel.timeline;

import android.support.annotation.NonNull;

public interface ITimeLine {
    enum TimeLineType{
        USER_INFO,
        PHOTO_TEXT
    }

    String getUserName();

    String getAvatar();

    void setContent(@NonNull String content);

    String getContent();

    TimeLineType getType();
}
