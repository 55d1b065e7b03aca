// Stand-in for the Meizu push SDK's RegisterStatus: the push id a registration gave.
package com.meizu.cloud.pushsdk.platform.message;

public class RegisterStatus extends BasicPushStatus {
    private final String pushId;

    public RegisterStatus(String pushId) {
        super(SUCCESS_CODE, "register");
        this.pushId = pushId;
    }

    public String getPushId() {
        return pushId;
    }

    @Override
    public String toString() {
        return super.toString() + "{pushId=" + pushId + "}";
    }
}
