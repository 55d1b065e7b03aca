// Stand-in for the Meizu push SDK's status base: a result code and message of a push-platform call.
package com.meizu.cloud.pushsdk.platform.message;

public class BasicPushStatus {
    public static final String SUCCESS_CODE = "200";

    private final String code;
    private final String message;

    public BasicPushStatus(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", message=" + message + "}";
    }
}
