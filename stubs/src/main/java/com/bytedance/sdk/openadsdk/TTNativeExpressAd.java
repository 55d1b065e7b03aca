package com.bytedance.sdk.openadsdk;

import android.view.View;

/* Stand-in for the ByteDance ad SDK (not served): no ad is ever loaded. */
public interface TTNativeExpressAd {
    interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onRenderFail(View view, String message, int code);
        void onRenderSuccess(View view, float width, float height);
    }

    interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    void setExpressInteractionListener(ExpressAdInteractionListener listener);
    void setSlideIntervalTime(int millis);
    void render();
    void setDislikeDialog(TTDislikeDialogAbstract dialog);
    void destroy();
    View getExpressAdView();
}
