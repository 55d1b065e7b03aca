/*
 * Opens a partner web page in a WebFragment hosted by PartnerHybrid, with an optional title bar.
 * start packs the URL, title, refresh flag and token flag into the intent. initViews reads them
 * and either loads at once, or first asks PartnerTokenFetcher for a token URL and loads in
 * onTokenReady. On destroy, it stops any pending fetch and tells PartnerWebsiteStateHelper
 * listeners the page finished, passing the stored url.
 */
package com.lanrera.zxbook.hybrid.partner;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lanrera.android.hybrid.app.BundleBuilder;
import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.WebFragment;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

public class PartnerWebsiteActivity extends SwipeBackActivity implements PartnerTokenFetcher.TokenListener {

    private String url;
    private String title;
    private boolean refreshEnable;
    /**
     * Read from the intent with a default of false; together with the URL's scheme and host, it
     * decides whether a fetch runs.
     */
    private boolean needToken;
    private PartnerTokenFetcher tokenFetcher;
    private CommonTitleView titleView;

    public static void start(Context context, final String url, final String title, boolean refreshEnable, boolean needToken) {
        Intent intent = new Intent(context, PartnerWebsiteActivity.class);
        intent.putExtra("intent_url", url);
        intent.putExtra("intent_title", title);
        intent.putExtra("intent_refresh_enable", refreshEnable);
        intent.putExtra("intent_need_token", needToken);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activitiy_webview;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        readIntent();
        titleView = (CommonTitleView) findViewById(R.id.ctv_title);
        // An empty or missing title hides the whole title bar.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setTitle(title);
        }
        // A fetch runs only when needToken is true and isTokenRequired returns false, which means
        // an http or https URL whose host ends with the checked suffix. For example, needToken
        // true with an https URL on another host loads directly, without a token.
        if (!needToken || isTokenRequired(url)) {
            loadWebsite();
        } else {
            tokenFetcher = new PartnerTokenFetcher(this);
            tokenFetcher.fetch(this, url);
        }
    }


    private boolean isTokenRequired(String url) {
        // A null URL returns true, so it loads directly with no fetch.
        if(url==null){
            return true;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        // Returns true for any URL that is not http or https on a host with the checked suffix. A
        // null host, as with a relative URL, also gives true.
        return !(("http".equals(scheme) || "https".equals(scheme)) && host != null && host.endsWith(".partner.example"));
    }

    @Override
    public void onTokenReady(String url) {
        // Replacing the stored url means onDestroy later reports the token-bearing URL.
        this.url = url;
        loadWebsite();

    }

    private void readIntent() {
        url = getIntent().getStringExtra("intent_url");
        title = getIntent().getStringExtra("intent_title");
        // When the extras are absent, refresh defaults to true and the token flag to false.
        refreshEnable = getIntent().getBooleanExtra("intent_refresh_enable", true);
        needToken = getIntent().getBooleanExtra("intent_need_token", false);
    }

    private void loadWebsite() {
        final Bundle args = new BundleBuilder().setUrl(url)
                .setRefreshEnable(refreshEnable)
                .setShowLoadingView(true)
                .setSupportFlag(65535)
                .setHybridClassName(PartnerHybrid.class.getName())
                .create();

        final WebFragment fragment = WebFragment.newInstance(args);
        // commitAllowingStateLoss lets the load go ahead even if the token arrives after state is
        // saved. replace swaps out any fragment already in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commitAllowingStateLoss();
        // The title back button steps back inside this fragment rather than finishing the
        // activity; it is wired here because it needs the fragment just created.
        titleView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.goBack();
            }
        });

    }

    @Override
    protected void onDestroy() {
        Logger.d(tag, "onDestroy() called");
        // Disposing the fetcher drops a token reply that arrives after destroy.
        if (tokenFetcher != null) {
            tokenFetcher.dispose();
            tokenFetcher = null;
        }
        // Success is reported as true on every destroy, with whatever url is stored at that point.
        PartnerWebsiteStateHelper.getInstance().notifyWebsiteFinished(url, true);
        super.onDestroy();
    }

    @Override
    public void initData() {
    }
}
