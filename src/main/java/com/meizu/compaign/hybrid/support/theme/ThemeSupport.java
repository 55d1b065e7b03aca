// Missing piece of the in-tree Meizu campaign hybrid library: the web page activity that fits the
// app's theme library (the Flyme appcompat here).
package com.meizu.compaign.hybrid.support.theme;

import android.app.Activity;

import com.meizu.compaign.hybrid.app.WebSiteActivityForFlyme;

public class ThemeSupport {
    private ThemeSupport() {
    }

    public static Class<? extends Activity> getSupportedAppCompatActivity() {
        return WebSiteActivityForFlyme.class;
    }
}
