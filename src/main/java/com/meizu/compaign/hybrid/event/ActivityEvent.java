/*
 * Forwards activity lifecycle and result callbacks to the current event listener: true on resume,
 * false on pause, and a JSON object for activity results.
 */
package com.meizu.compaign.hybrid.event;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.meizu.compaign.sdkcommon.utils.IntentConverter;

public class ActivityEvent extends EventBase {
    /* activity 生命周期 */
    public void onResume() {
        onEvent(true);
    }

    public void onPause() {
        onEvent(false);
    }

    /* Activity 回调 */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("requestCode", requestCode);
        jsonObject.addProperty("resultCode", resultCode);
        // The intent is stored as a string produced by IntentConverter.
        jsonObject.addProperty("data", IntentConverter.intent2String(intent));
        onEvent(jsonObject);
    }

}
