package com.lanrera.android.ad.base;

import android.content.Context;

/**
 * Opens an ad's landing page in the host app.
 */
public interface AdInteraction {
    void startWebsite(Context context, String url);
}
