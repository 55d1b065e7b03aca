package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

/* Stand-in for the Tencent GDT ad SDK (not served): no ad is ever loaded. */
public interface NativeADEventListener {
    void onADExposed();
    void onADClicked();
    void onADError(AdError error);
    void onADStatusChanged();
}
