package com.qq.e.ads.nativ.widget;

import android.content.Context;
import android.widget.FrameLayout;

/* Stand-in for the Tencent GDT ad SDK (not served): no ad is ever loaded. */
public class NativeAdContainer extends FrameLayout {
    public NativeAdContainer(Context context) {
        super(context);
    }
}
