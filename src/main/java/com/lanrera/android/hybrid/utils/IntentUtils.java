/*
 * Turns intent URIs from the page into Intents and sends them by kind, and turns an Intent into
 * JSON for the page. Each sender parses its URI with parse, which gives null for a bad URI. It
 * then ends in send, which reports false for a null activity or intent or when sending throws a
 * runtime exception. handleIntentUri takes the kind and request code from an IntentUriBean and
 * ignores the result.
 */
package com.lanrera.android.hybrid.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.lanrera.android.hybrid.data.IntentUriBean;
import com.lanrera.android.logger.Logger;

import java.net.URISyntaxException;

/**
 * Sends the intents a web page asks for, given as intent URIs ({@link Intent#parseUri}).
 */
public final class IntentUtils {
    private static final String TAG = "IntentUtils";

    private IntentUtils() {
    }

    /** The intent as the page sees it: action, data, type, package and the extras as strings. */
    public static JsonElement toJson(Intent intent) {
        // A null intent becomes JSON null rather than an empty object.
        if (intent == null) {
            return JsonNull.INSTANCE;
        }
        JsonObject json = new JsonObject();
        // Fields the intent lacks appear as members with JSON null values.
        json.addProperty("action", intent.getAction());
        json.addProperty("data", intent.getDataString());
        json.addProperty("type", intent.getType());
        json.addProperty("package", intent.getPackage());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            JsonObject values = new JsonObject();
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                // Every extra is flattened to its string form, so the page sees the number 5 as
                // "5"; a null extra stays JSON null.
                values.addProperty(key, value == null ? null : String.valueOf(value));
            }
            // The extras member is left out entirely when the intent carries no extras.
            json.add("extras", values);
        }
        return json;
    }

    private static Intent parse(String intentUri) {
        try {
            // URI_INTENT_SCHEME accepts both intent:...;end strings and plain URIs; a plain URI
            // becomes an ACTION_VIEW intent with that data.
            return Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException | RuntimeException e) {
            Logger.w(TAG, "bad intent uri " + intentUri, e);
            return null;
        }
    }

    /** Starts the activity in a task of its own; the campaign arguments go along as extras. */
    public static boolean startTaskActivity(Activity activity, String intentUri, int compaignType, String compaignParam, int actionType) {
        Intent intent = parse(intentUri);
        if (intent == null) {
            return false;
        }
        // NEW_TASK starts the activity in its own task; the three values are sent under these
        // exact key names.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("compaignType", compaignType);
        intent.putExtra("compaignParam", compaignParam);
        intent.putExtra("actionType", actionType);
        return send(activity, intent, "activity", 0);
    }

    public static boolean startActivity(Activity activity, String intentUri) {
        return send(activity, parse(intentUri), "activity", 0);
    }

    public static boolean startActivityForResult(Activity activity, String intentUri, int requestCode) {
        return send(activity, parse(intentUri), "activity_for_result", requestCode);
    }

    public static boolean startService(Activity activity, String intentUri) {
        return send(activity, parse(intentUri), "service", 0);
    }

    public static boolean sendBroadcast(Activity activity, String intentUri) {
        return send(activity, parse(intentUri), "broadcast", 0);
    }

    public static boolean sendLocalBroadcast(Activity activity, String intentUri) {
        return send(activity, parse(intentUri), "local_broadcast", 0);
    }

    public static void handleIntentUri(Activity activity, WebView webView, IntentUriBean bean) {
        if (bean != null) {
            // A bean without a type is sent as an activity; the request code matters only for
            // activity_for_result.
            send(activity, parse(bean.intentUri), bean.type == null ? "activity" : bean.type, bean.requestCode);
        }
    }

    private static boolean send(Activity activity, Intent intent, String type, int requestCode) {
        if (activity == null || intent == null) {
            return false;
        }
        try {
            // Any type string that is not listed, "activity" included, falls to the default and
            // starts an activity.
            switch (type) {
                case "activity_for_result":
                    activity.startActivityForResult(intent, requestCode);
                    return true;
                case "service":
                    // startService returns null when no service matches, so that case reports
                    // false.
                    return activity.startService(intent) != null;
                case "broadcast":
                    activity.sendBroadcast(intent);
                    // A system broadcast reports true even when no receiver is listening.
                    return true;
                case "local_broadcast":
                    // A local broadcast reports whether any receiver in this process matched it.
                    return LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                default:
                    activity.startActivity(intent);
                    return true;
            }
        } catch (RuntimeException e) {
            Logger.w(TAG, "cannot send " + intent, e);
            return false;
        }
    }
}
