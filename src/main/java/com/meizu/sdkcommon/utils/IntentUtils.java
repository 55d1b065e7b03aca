/*
 * Turns intent URI strings into Intents and returns them only when something on the device can
 * handle them. Otherwise it returns null.
 */
package com.meizu.sdkcommon.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.meizu.hybrid.support.VideoSupport;

import java.net.URISyntaxException;
import java.util.List;

public class IntentUtils {
    public static Intent getAvailableActivityIntent(Context context, String intentUriString) {
        Intent intent = null;
        try {
            Intent tmpIntent = IntentConverter.parseUri(intentUriString);
            // resolveActivity returns null when no activity matches, which leaves intent null.
            ComponentName componentName = tmpIntent.resolveActivity(context.getPackageManager());
            if (componentName != null) {
                if ("com.meizu.media.video".equals(componentName.getPackageName())) {
                    // 如果是内置视频应用, 需要判断是否支持内置播放, 不支持就返回null
                    if (VideoSupport.support(context, tmpIntent)) {
                        intent = tmpIntent;
                    }
                }  else {
                    intent = tmpIntent;
                }
            }
        } catch (Exception e) {
            // Any failure in parsing, resolving or the video support check, including runtime
            // exceptions, also yields null.
            e.printStackTrace();
            intent = null;
        }
        return intent;
    }

    public static Intent getAvailableBroadcastIntent(Context context, String intentUriString) {
        Intent intent = null;
        try {
            intent = IntentConverter.parseUri(intentUriString);
            List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
            // With no registered receiver the result is null. Only URISyntaxException is caught
            // here, so other exceptions from parsing or the receiver query reach the caller,
            // unlike the activity variant above.
            if (receivers.size() <= 0) {
                intent = null;
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
            intent = null;
        }
        return intent;
    }
}
