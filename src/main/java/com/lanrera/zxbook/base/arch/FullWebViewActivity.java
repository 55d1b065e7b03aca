/*
 * Shows a URL in a full-screen web view with fade transitions. start passes the URL as the
 * "intent_url" extra. BaseActivity.onCreate then runs initViews, which starts a loading animation,
 * makes the web view transparent and hands a bundle built from the URL to a WebSitePresenter. Only
 * after that does this class's onCreate hide the navigation bar and extend the layout into the
 * display cutout. Resume, pause, destroy and activity results are forwarded to the presenter,
 * which stays null if no bundle was built.
 */
package com.lanrera.zxbook.base.arch;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.lanrera.android.hybrid.app.BundleBuilder;
import com.lanrera.android.hybrid.app.WebSitePresenter;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.img.ImageLoader;
import com.lanrera.zxbook.view.WebPImageView;

public class FullWebViewActivity extends BaseActivity {

    private String url;
    private WebPImageView loadingView;

    private WebSitePresenter presenter;
    private WebView webView;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, FullWebViewActivity.class);
        intent.putExtra("intent_url", url);
        context.startActivity(intent);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.zx_activitiy_full_webview;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called right after super.onCreate so the opening fade replaces the default enter
        // animation; 0 for the exit side means no animation.
        overridePendingTransition(R.anim.zx_activity_open_fade, 0);
        // The current flags are read first and ORed with the new ones so flags already set on the
        // decor view are kept.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;

        //设置网页全屏显示UI
        newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        // Sticky immersive mode lets the hidden navigation bar reappear briefly on a swipe and
        // hide again by itself.
        newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);

        //close vertical-Blanking
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            // From Android P on, short-edges cutout mode lets the page draw into the cutout area.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        } else {
            View decorView = getWindow().getDecorView();
            // Older releases keep the current flags and OR in one extra bit instead.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 0x80);
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        loadingView = (WebPImageView) findViewById(R.id.wiv_loading);
        ImageLoader.loadWebP(loadingView, R.drawable.zx_loading_webp, false);

        url = getIntent().getStringExtra("intent_url");

        webView = (WebView) findViewById(R.id.web_container);
        webView.setBackgroundColor(Color.TRANSPARENT);
        Bundle bundle = new BundleBuilder().setUrl(url)
                .setSetActionBar(false)
                .setShowLoadingView(false)
                .create();
        // Without a bundle no presenter is created, which is why every lifecycle forward below
        // checks for null.
        if (bundle != null) {
            presenter = new WebSitePresenter(this, webView);

            Intent intent = new Intent();
            intent.putExtras(bundle);

            presenter.initialize(intent);
        }
    }


    @Override
    public void initData() {
    }

    @Override
    public boolean isTranslucentStatusBar() {
        // BaseActivity passes this to setTranslucentStatusBar, so the status bar on this page is
        // not translucent.
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so the closing fade is used for this exit.
        overridePendingTransition(0, R.anim.zx_activity_close_fade);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPause() {
        // The presenter is paused and destroyed before the activity's own teardown, but resumed
        // only after super.onResume.
        if (presenter != null) {
            presenter.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroy();
    }
}
