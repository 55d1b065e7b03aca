package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/* Stand-in for the ByteDance ad SDK (not served): no ad is ever loaded. */
public interface TTNativeAd {
    interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);
        void onAdCreativeClick(View view, TTNativeAd ad);
        void onAdShow(TTNativeAd ad);
    }

    String getTitle();
    String getDescription();
    List<TTImage> getImageList();
    String getButtonText();
    View getAdView();
    int getInteractionType();
    void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, AdInteractionListener listener);
    void setActivityForDownloadApp(Activity activity);
}
