package com.lanrera.network;

import android.support.annotation.Keep;

/**
 * Envelope of every answer of the content server: {code, message, value}. Code 200 is success;
 * 4500 means the chapter has to be bought first.
 */
@Keep
public class HttpResultBean<T> {
    public static final int CODE_SUCCESS = 200;
    public static final int CODE_NEED_PURCHASE = 4500;

    private int code;
    private String message;
    private T value;

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "HttpResultBean{code=" + code + ", message='" + message + "', value=" + value + '}';
    }
}
