/*
 * Gives the page control over window chrome and WebView UI: scroll bars, status bar visibility and
 * icon darkness, navigation bar color and icon darkness, and removal of the WebView's child views.
 */
package com.lanrera.android.hybrid.handler;

import android.graphics.Color;
import android.support.annotation.Keep;
import android.view.WindowManager;

import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.Parameter;
import com.lanrera.android.hybrid.utils.SystemBarUtils;

@Keep
public class CommonUIUrlHandler extends BaseUrlHandler {
    @HandlerMethod
    public void showScrollBar(@Parameter("show") boolean show) {
        mWebView.setHorizontalScrollBarEnabled(show);
        mWebView.setVerticalScrollBarEnabled(show);
    }

    @HandlerMethod
    public void setDarkStatusBar(@Parameter("on") boolean on) {
        SystemBarUtils.setDarkStatusBar(mActivity, on);
    }

    @HandlerMethod
    public void showStatusBar(@Parameter("on") boolean on) {
        // Hiding uses the fullscreen window flag, so on=false adds it and on=true clears it.
        if (!on) {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @HandlerMethod
    public void dismissLoadingProgress() {
        // Removes all child views added to the WebView, not only a progress view.
        mWebView.removeAllViews();
    }

    @HandlerMethod
    public void setNavigationColor(@Parameter("color") String color) {
        try {
            // An invalid color string makes parseColor throw, and the call is then ignored.
            int parseColor = Color.parseColor(color);
            SystemBarUtils.setNavigationBarColor(mActivity, parseColor);
        } catch (Exception ignore) {}
    }

    @HandlerMethod
    public void setDarkNavigationIcon(@Parameter("dark") boolean dark){
        SystemBarUtils.setDarkNavigationIcon(mActivity, dark);
    }

    @Override
    public final String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.handler.CommonUIUrlHandler";
    }

}
