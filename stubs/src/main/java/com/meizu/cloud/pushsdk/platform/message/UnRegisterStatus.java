// Stand-in for the Meizu push SDK's UnRegisterStatus.
package com.meizu.cloud.pushsdk.platform.message;

public class UnRegisterStatus extends BasicPushStatus {
    private final boolean unRegisterSuccess;

    public UnRegisterStatus(boolean success) {
        super(SUCCESS_CODE, "unregister");
        unRegisterSuccess = success;
    }

    public boolean isUnRegisterSuccess() {
        return unRegisterSuccess;
    }
}
