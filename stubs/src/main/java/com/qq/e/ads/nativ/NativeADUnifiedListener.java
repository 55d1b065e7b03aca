package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

import java.util.List;

/* Stand-in for the Tencent GDT ad SDK (not served): no ad is ever loaded. */
public interface NativeADUnifiedListener {
    void onADLoaded(List<NativeUnifiedADData> ads);
    void onNoAD(AdError error);
}
