/*
 * Lets web code decide how the back key is handled. BACK_DELIVERY steps back in WebView history
 * or, when there is no history, passes the key to the activity. BACK_CLOSE_WEB passes it to the
 * activity and BACK_CLOSE_ALL finishes the activity. BACK_CONSUMED and unknown codes do nothing.
 */
package com.meizu.hybrid.event;

import com.meizu.hybrid.method.HandlerMethod;
import com.meizu.hybrid.method.Parameter;

public class MBack extends EventBase {

    public static final int BACK_CONSUMED = 0;
    public static final int BACK_DELIVERY = 1;
    public static final int BACK_CLOSE_WEB = 2;
    public static final int BACK_CLOSE_ALL = 3;

    @HandlerMethod
    public void back(@Parameter("value") int GoBack) {
        switch (GoBack) {
            case BACK_DELIVERY:
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    mActivity.onBackPressed();
                }
                break;
            case BACK_CLOSE_ALL:
                mActivity.finish();
                break;
            case BACK_CLOSE_WEB:
                mActivity.onBackPressed();
                break;
        }
    }

    /**
     * A registered listener takes the key first; otherwise WebView history is stepped back. False
     * means neither applied.
     */
    public boolean onBackPressed() {
        if (!onEvent(null)) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }
            return false;
        }
        return true;
    }
}
