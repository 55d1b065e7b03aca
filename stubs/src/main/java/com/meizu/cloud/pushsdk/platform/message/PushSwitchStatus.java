// Stand-in for the Meizu push SDK's PushSwitchStatus (never delivered: no push service here).
package com.meizu.cloud.pushsdk.platform.message;

public class PushSwitchStatus extends BasicPushStatus {
    public PushSwitchStatus(String code, String message) {
        super(code, message);
    }
}
