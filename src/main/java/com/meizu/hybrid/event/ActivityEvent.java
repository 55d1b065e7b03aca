/*
 * Forwards activity lifecycle callbacks to the web listener held by EventBase. Resume sends true
 * and pause sends false. An activity result is sent as a JSON object holding the request code, the
 * result code and the intent converted to a string.
 */
package com.meizu.hybrid.event;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.meizu.sdkcommon.utils.IntentConverter;

public class ActivityEvent extends EventBase {

    public void onResume() {
        onEvent(true);
    }

    public void onPause() {
        onEvent(false);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        JsonObject object = new JsonObject();
        object.addProperty("requestCode", requestCode);
        object.addProperty("resultCode", resultCode);
        object.addProperty("data", IntentConverter.intent2String(data));
        onEvent(object);
    }

}
