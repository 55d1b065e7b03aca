/*
 * Opens a URL in a WebFragment with PartnerHybrid, using its own layout and no title or token
 * step. start passes only the URL, and initViews reads it and loads at once.
 */
package com.lanrera.zxbook.hybrid.partner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrera.android.hybrid.app.BundleBuilder;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.WebFragment;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

public class PartnerWebsiteRemoteProcessActivity extends SwipeBackActivity {

    private String url;

    public static void start(Context context, final String url) {
        Intent intent = new Intent(context, PartnerWebsiteRemoteProcessActivity.class);
        intent.putExtra("intent_url", url);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_remote_process_webview;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        readIntent();
        loadWebsite();

    }

    private void readIntent() {
        url = getIntent().getStringExtra("intent_url");
    }

    private void loadWebsite() {
        // Only the URL comes from the intent, so every page opened here has refresh disabled and
        // the loading view shown.
        final Bundle args = new BundleBuilder().setUrl(url)
                .setRefreshEnable(false)
                .setShowLoadingView(true)
                .setSupportFlag(65535)
                .setHybridClassName(PartnerHybrid.class.getName())
                .create();

        final WebFragment fragment = WebFragment.newInstance(args);
        // A plain commit is used; it runs directly from initViews, not from a later callback as in
        // the token-driven activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commit();
    }

    @Override
    public void initData() {
    }

}
