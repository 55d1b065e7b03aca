/*
 * Routes back presses through the page: when a listener exists it gets the press and native
 * navigation is skipped, and back() applies one of four actions by value.
 */
package com.meizu.compaign.hybrid.event;

import com.meizu.compaign.hybrid.method.HandlerMethod;
import com.meizu.compaign.hybrid.method.Parameter;

public class MBack extends EventBase {
    public static final int BACK_CONSUMED = 0;
    public static final int BACK_DELIVERY = 1;
    public static final int BACK_CLOSE_WEB = 2;
    public static final int BACK_CLOSE_ALL = 3;

    @HandlerMethod
    public void back(@Parameter("value") int value) {
        // Values outside 0 to 3 match no case and do nothing.
        switch (value) {
            case BACK_CONSUMED: {
                break;
            }
            case BACK_DELIVERY: {
                // Value 1 steps back in web history if possible, otherwise hands the press to the
                // activity.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    mActivity.onBackPressed();
                }
                break;
            }
            case BACK_CLOSE_WEB: {
                mActivity.onBackPressed();
                break;
            }
            case BACK_CLOSE_ALL: {
                mActivity.finish();
                break;
            }
        }
    }

    public boolean onBackPressed() {
        boolean consumed;
        consumed = onEvent(null);
        if (!consumed) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                consumed = true;
            } else {
                // Returns false so the caller runs its own back handling.
                consumed = false;
            }
        }
        return consumed;
    }
}
