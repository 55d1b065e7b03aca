package com.velrizo.sdk.ad.video;

import android.content.Context;
import android.widget.FrameLayout;

/* Stand-in for the public API of the VelriZo ad mediation SDK (not served): no ad is ever loaded. */
public class UnifiedAdVideoView extends FrameLayout {
    public UnifiedAdVideoView(Context context) {
        super(context);
    }
}
