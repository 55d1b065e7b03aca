/*
 * Hybrid container for partner pages. It passes null as the third base argument and leaves
 * activity results unhandled. Back presses go first into WebView history and only then to the
 * activity. The key listener and onBackPressed share the same history check.
 */
package com.lanrera.zxbook.hybrid.partner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.lanrera.android.hybrid.AbsHybrid;
import com.lanrera.android.hybrid.HybridExtraView;
import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.hybrid.StateExtraView;

public class PartnerHybrid extends AbsHybrid {

    public PartnerHybrid(Activity activity, WebView webView) {
        super(activity, webView, null);
        Logger.d("PartnerHybrid","PartnerHybrid init");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void configWebView(int supportFlag, boolean enableCache, boolean enableCustomUserAgent) {
        super.configWebView(supportFlag, enableCache, enableCustomUserAgent);
        // The listener is set after the base config runs. It handles only the back key, and its
        // return value tells the view whether the event was consumed.
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting on ACTION_UP alone means one back press steps back once, not once for the
                // down event and again for the up event.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    return goBackIfPossible();

                }
                return false;
            }
        });

    }

    /**
     * Returns true when a history step was taken, and false when the page has no earlier entry.
     */
    private boolean goBackIfPossible() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (!goBackIfPossible()) {
            // With no history left, the press falls through to the activity's own back handling.
            mActivity.onBackPressed();
        }
    }

    @Override
    protected HybridExtraView createExtraView(Context context) {
        return new StateExtraView(context);
    }
}
