/*
 * Carries the result of one API call to a ResponseListener: raw body text, a parsed item or a
 * list, a code, a message and a from-cache flag. The list belongs to this object and is refilled
 * in place.
 */
package com.branetix.extramessage.bili.callback;

import java.util.ArrayList;
import java.util.List;

public class ApiResponse<T> {

    private String rawBody;
    private T data;
    //如果是列表 则使用 ArrayList
    private ArrayList<T> dataList = new ArrayList<>();
    private int code;
    private String message;
    private boolean fromCache;

    public String getRawBody() {
        return rawBody;
    }

    public void setRawBody(String rawBody) {
        this.rawBody = rawBody;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * Returns the internal list itself, so any changes the caller makes show up here.
     */
    public List<T> getDataList() {
        return dataList;
    }

    /**
     * Copies into the existing list instead of keeping the caller's list, so references already
     * taken from getDataList stay current. A null argument leaves the contents untouched.
     */
    public void setDataList(List<T> dataList) {
        if (dataList != null) {
            this.dataList.clear();
            this.dataList.addAll(dataList);
        }
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }


    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }
}
