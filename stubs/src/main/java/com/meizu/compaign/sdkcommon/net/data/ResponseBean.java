// Stand-in for the Meizu campaign SDK's ResponseBean: the campaign server's reply {code, message, value}.
package com.meizu.compaign.sdkcommon.net.data;

public class ResponseBean<T> {
    private int code;
    private String message;
    private T value;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getValue() {
        return value;
    }
}
