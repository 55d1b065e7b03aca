package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.ads.NoAd;

/* Stand-in for the Tencent GDT ad SDK (not served): loadData answers "no ad" through onNoAD. */
public class NativeUnifiedAD {
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
        this.listener = listener;
    }

    public void setVideoPlayPolicy(int policy) { }
    public void setVideoADContainerRender(int render) { }
    public void setMaxVideoDuration(int seconds) { }
    public void setMinVideoDuration(int seconds) { }

    public void loadData(int count) {
        NoAd.post(listener::onNoAD);
    }
}
