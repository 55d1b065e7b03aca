package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.List;

/* Stand-in for the Tencent GDT ad SDK (not served): no ad is ever loaded. */
public interface NativeUnifiedADData {
    void destroy();
    void resume();
    void setNativeAdEventListener(NativeADEventListener listener);
    int getAdPatternType();
    String getTitle();
    String getDesc();
    List<String> getImgList();
    String getImgUrl();
    void bindMediaView(MediaView view, VideoOption option, NativeADMediaListener listener);
    void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams params, List<View> clickViews);
}
