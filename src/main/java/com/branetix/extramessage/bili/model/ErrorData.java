/*
 * Wraps a list of LZError entries and turns one entry into a display message. It prefers the
 * entry's own displayMessage and falls back to the ErrorTips text for the entry's code.
 */
package com.branetix.extramessage.bili.model;

import android.text.TextUtils;

import com.branetix.extramessage.bili.define.ErrorTips;

import java.io.Serializable;
import java.util.List;

public class ErrorData implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable as long as it stays unchanged.
     */
    private static final long serialVersionUID = -1133250523128170619L;
    /**
     * 错误信息集
     */
    private List<LZError> errors;

    public ErrorData() {
    }

    public ErrorData(List<LZError> errors) {
        this.errors = errors;
    }

    public List<LZError> getErrors() {
        return errors;
    }

    public void setErrors(List<LZError> errors) {
        this.errors = errors;
    }

    public String getErrorMsg() {
        // Message of the first error, with the same empty-string fallbacks as the indexed form.
        return getErrorMsg(0);
    }

    /**
     * 获取 {@link #errors} 列表中的指定index的 {@link LZError#displayMessage} 字段
     * 如果displayMessage字段为空，则使用 {@link ErrorTips#getErrorMessage(int)}
     *
     * @param index
     * @return
     */
    public String getErrorMsg(int index) {
        // Returns "" when the list is null or empty or the index is out of range; for example, one
        // error and index 1 gives "".
        String message = "";
        if (errors != null && errors.size() > 0) {
            if (index >= 0 && index < errors.size()) {
                LZError lzError = errors.get(index);
                // An empty or null displayMessage falls back to the text looked up by the entry's
                // code.
                if (TextUtils.isEmpty(lzError.getDisplayMessage())) {
                    message = ErrorTips.getErrorMessage(lzError.getCode());
                } else {
                    message = lzError.getDisplayMessage();
                }
            }
        }
        return message;
    }

    /**
     * 获取 {@link #errors} 列表中的指定位置的 {@link LZError#code} 字段
     *
     * @param index
     * @return
     */
    public int getErrorCode(int index) {
        // Returns 0 in the same cases, so it cannot be told apart from an error whose code is 0.
        int code = 0;
        if (errors != null && errors.size() > 0) {
            if (index >= 0 && index < errors.size()) {
                code = errors.get(index).getCode();
            }
        }
        return code;
    }
}
