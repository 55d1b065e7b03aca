/*
 * Forwards activity lifecycle callbacks to the page's registered listener: resume and pause arrive
 * as true and false, and an activity result arrives as a JSON object.
 */
package com.lanrera.android.hybrid.event;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.lanrera.android.hybrid.utils.IntentUtils;

/**
 * Activity onResume和onPause的回调 onActivityResult的回调
 */
public class ActivityEvent extends EventBase {
    public void onResume() {
        onEvent(true);
    }

    public void onPause() {
        onEvent(false);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Builds {requestCode, resultCode, data}, with the intent converted by IntentUtils;
        // onEvent drops it if no listener is registered.
        JsonObject info = new JsonObject();
        info.addProperty("requestCode", requestCode);
        info.addProperty("resultCode", resultCode);
        info.add("data", IntentUtils.toJson(data));
        onEvent(info);
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.event.ActivityEvent";
    }
}
