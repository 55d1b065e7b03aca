/*
 * Exposes app install, clipboard and common-parameter operations to page JavaScript through
 * @JavascriptInterface methods. The install methods all go to the AutoInstallManager singleton,
 * fetched with the stored application context on each call. getCommonParameter returns a JSON
 * string built by BrowserUtils.
 */
package com.lanrera.android.hybrid.support.browser.jsinterface;

import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.lanrera.android.hybrid.support.browser.download.AutoInstallManager;

public class AppJsInterface {
    private Context context;

    public AppJsInterface(Context context) {
        // The application context is stored rather than the caller's, so a bridge held by a
        // WebView does not keep an activity referenced.
        this.context = context.getApplicationContext();
    }

    @JavascriptInterface
    public int isAppInstalled(String packageName, int versionCode) {
        return AutoInstallManager.getInstance(context).getInstallState(packageName, versionCode);
    }

    @JavascriptInterface
    public void downloadAndInstallApp(String packageName) {
        AutoInstallManager.getInstance(context).prepareDownload(packageName);
    }

    @JavascriptInterface
    public void installApp(String packageName, int versionCode) {
        AutoInstallManager.getInstance(context).installApp(packageName,versionCode);
    }

    @JavascriptInterface
    public void installAppByID(int id,String apkDownloadUrl) {
        AutoInstallManager.getInstance(context).installAppById(id, apkDownloadUrl);
    }

    @JavascriptInterface
    public String getCommonParameter() {
        return BrowserUtils.getCommonParameterJson(context);
    }

    @JavascriptInterface
    public void setClipContent(String content) {
        // Bridge methods are called on a WebView background thread, not the UI thread, so this
        // clipboard write happens off the main thread.
        ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setText(content);
    }
}
