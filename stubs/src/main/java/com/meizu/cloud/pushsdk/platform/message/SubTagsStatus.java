// Stand-in for the Meizu push SDK's SubTagsStatus (never delivered: no push service here).
package com.meizu.cloud.pushsdk.platform.message;

public class SubTagsStatus extends BasicPushStatus {
    public SubTagsStatus(String code, String message) {
        super(code, message);
    }
}
