// Stand-in for the Meizu campaign SDK's IntentUtils: starts what a campaign link describes.
package com.meizu.compaign.sdkcommon.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.meizu.compaign.sdkcommon.net.data.IntentUriBean;

import java.net.URISyntaxException;

public class IntentUtils {
    private IntentUtils() {
    }

    /** The intent of the URI when some activity takes it, else null. */
    public static Intent getAvailableActivityIntent(Context context, String uri) {
        try {
            Intent intent = IntentConverter.parseUri(uri);
            return intent.resolveActivity(context.getPackageManager()) != null ? intent : null;
        } catch (URISyntaxException e) {
            return null;
        }
    }

    /** Starts the link's activity (from the activity when given), service or broadcast. */
    public static void handleIntentUriBean(Context context, Activity activity, IntentUriBean bean) throws URISyntaxException {
        Intent intent = IntentConverter.parseUri(bean.getIntentUri());
        if ("service".equals(bean.getType())) {
            context.startService(intent);
        } else if ("broadcast".equals(bean.getType())) {
            context.sendBroadcast(intent);
        } else if (activity != null) {
            activity.startActivity(intent);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
