// Missing piece of the in-tree Meizu campaign hybrid library: makes the hybrid of a page, of the
// class a link names (a subclass with an (Activity, WebView) constructor) or the plain Hybrid.
package com.meizu.compaign.hybrid;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

public class HybridFactory {
    private HybridFactory() {
    }

    public static AbsHybrid create(Activity activity, WebView webView, String className) {
        if (!TextUtils.isEmpty(className)) {
            try {
                return (AbsHybrid) Class.forName(className).getConstructor(Activity.class, WebView.class)
                        .newInstance(activity, webView);
            } catch (Exception e) {
                DebugHybrid.log(webView, "cannot create hybrid " + className + ": " + e);
            }
        }
        return new Hybrid(activity, webView);
    }
}
