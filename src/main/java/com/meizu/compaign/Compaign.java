package com.meizu.compaign;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.meizu.compaign.sdkcommon.net.data.IntentUriBean;
import com.meizu.compaign.sdkcommon.utils.IntentUtils;

public class Compaign {

    public static boolean handleUrl(Context context, String url) {
        // help user handle the deep link
        if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
            // check for intent uri
            try {
                IntentUriBean intentUriBean = new Gson().fromJson(url, IntentUriBean.class);
                if (intentUriBean != null) {
                    IntentUtils.handleIntentUriBean(context, null, intentUriBean);
                    return true;
                }
            } catch (Exception e) {
                // do nothing
            }

            try {
                Intent intent = getAvailableCompaignActivityIntent(context, url);
                // NEW_TASK lets the launch succeed from a non-Activity context. A null intent from
                // the helper makes addFlags throw, and the catch turns that into a false result.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                // do nothing
            }
        }

        return false;
    }

    private static Intent getAvailableCompaignActivityIntent(Context context, String url) {
        Intent intent = IntentUtils.getAvailableActivityIntent(context, url);
        if (null == intent) {
            if (url.startsWith("compaign://") || url.startsWith("Compaign://")) {
                String finalUrl = Uri.parse(url).getQueryParameter("url");
                if (finalUrl != null) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                }
            }
        }
        return intent;
    }
}
