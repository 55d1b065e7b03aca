// Stand-in for the Meizu campaign SDK's IntentConverter: intents to and from intent URIs.
package com.meizu.compaign.sdkcommon.utils;

import android.content.Intent;

import java.net.URISyntaxException;

public class IntentConverter {
    private IntentConverter() {
    }

    public static Intent parseUri(String uri) throws URISyntaxException {
        return Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
    }

    public static String intent2String(Intent intent) {
        return intent == null ? null : intent.toUri(Intent.URI_INTENT_SCHEME);
    }
}
