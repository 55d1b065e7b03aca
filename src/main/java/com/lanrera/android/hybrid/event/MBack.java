/*
 * Handles back navigation between the page and the activity. The page can request a back action by
 * mode, and when onBackPressed is called, a registered page listener takes precedence over web
 * history.
 */
package com.lanrera.android.hybrid.event;

import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.Parameter;

public class MBack extends EventBase {

    @HandlerMethod
    public void back(@Parameter("value") int value) {
        // Any value other than 1, 2 or 3 does nothing.
        switch (value) {
            case 1:// WebView能后退则后退，否则执行activity.onBackPressed()
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    mActivity.onBackPressed();
                }
                break;
            case 2:// 执行activity.onBackPress()
                mActivity.onBackPressed();
                break;
            case 3:// 结束当前Activity
                mActivity.finish();
                break;
        }
    }

    public boolean onBackPressed() {
        // A registered listener consumes the press and the page decides what happens; false tells
        // the caller to run its default back handling.
        if (onEvent(null)) {
            return true;
        }
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.event.MBack";
    }

}
