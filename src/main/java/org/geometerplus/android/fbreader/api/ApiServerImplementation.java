package org.geometerplus.android.fbreader.api;

import android.content.Context;
import android.content.Intent;

/**
 * Text-engine core: tells other parts of the program about reading events ("startReading",
 * "stopReading") by a broadcast within the program's package.
 */
public final class ApiServerImplementation {
    public static final String ACTION_EVENT = "android.fbreader.action.API_EVENT";
    public static final String EXTRA_EVENT_TYPE = "event.type";

    private ApiServerImplementation() {
    }

    public static void sendEvent(Context context, String eventType) {
        Intent intent = new Intent(ACTION_EVENT);
        intent.putExtra(EXTRA_EVENT_TYPE, eventType);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
