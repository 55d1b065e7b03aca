package com.lanrera.android.hybrid;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The overlay a page shows over its WebView while it loads or after it failed.
 */
public abstract class HybridExtraView extends FrameLayout {
    public HybridExtraView(Context context) {
        super(context);
    }

    public abstract void onLoading();

    public abstract void onFail();

    public abstract void onEmpty();

    public abstract void onNoNetwork();
}
