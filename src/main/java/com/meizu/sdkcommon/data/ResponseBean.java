/*
 * Generic response envelope holding a numeric code, a message, a redirect string and a payload of
 * caller-chosen type T. Fields start at 0 or null and change only through their setters.
 */
package com.meizu.sdkcommon.data;

public class ResponseBean<T> {
    private int code = 0;
    private String message = null;
    private String redirect = null;
    private T value = null;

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

    public String getRedirect() {
        return redirect;
    }

    public void setRedirect(String redirect) {
        this.redirect = redirect;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
