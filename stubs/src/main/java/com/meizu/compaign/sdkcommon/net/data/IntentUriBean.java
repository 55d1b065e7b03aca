// Stand-in for the Meizu campaign SDK's IntentUriBean: what a campaign link starts ("activity" (default),
// "service" or "broadcast") and the intent URI.
package com.meizu.compaign.sdkcommon.net.data;

public class IntentUriBean {
    private String type;
    private String intentUri;

    public String getType() {
        return type;
    }

    public String getIntentUri() {
        return intentUri;
    }
}
