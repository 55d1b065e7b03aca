/*
 * Hosts a web page in a WebFragment under a CommonTitleView title bar. The start methods pass URL,
 * title, refresh flag and optional menu extras, and initViews reads them to build the fragment,
 * title, back button and menu. The activity also acts as IActionBar for ThemeSupport and as the
 * ShareManager callback, so web content can set the title, show menus and supply share info. Both
 * registrations are renewed on each resume, and the static current field lets only the latest
 * resumed page remove them on destroy. initData starts the reading recommendation helper.
 */
package com.lanrera.zxbook.base.arch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanrera.android.hybrid.app.BundleBuilder;
import com.lanrera.android.hybrid.method.HandlerMethodInfo;
import com.lanrera.android.hybrid.support.theme.ThemeSupport;
import com.lanrera.android.hybrid.support.theme.actionbar.IActionBar;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.common.router.Router2;
import com.lanrera.zxbook.common.share.ShareCallback;
import com.lanrera.zxbook.common.share.ShareDialog;
import com.lanrera.zxbook.common.share.ShareInfo;
import com.lanrera.zxbook.common.share.ShareInfoH5;
import com.lanrera.zxbook.common.share.ShareListener2;
import com.lanrera.zxbook.common.share.ShareManager;
import com.lanrera.zxbook.common.share.SharePlatform;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogBean;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogHelper;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogView;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

import java.util.HashMap;

public class WebViewActivity extends SwipeBackActivity implements RecommendDialogView, ShareCallback, IActionBar {

    CommonTitleView titleView;
    FrameLayout contentContainer;
    private String url;
    private String title;
    private String menuText;
    private String menuLinkUrl;
    private ShareInfoH5 shareInfo;
    private RecommendDialogHelper recommendDialogHelper;
    /**
     * Latest resumed page; onDestroy compares against it to decide whether this page still owns
     * the shared registrations.
     */
    private static WebViewActivity current;

    /**
     * The extras are read back in initViews, where a missing refresh flag defaults to true.
     */
    public static void start(Context context, String url, String title, boolean refreshEnable) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("intent_url", url);
        intent.putExtra("intent_title", title);
        intent.putExtra("intent_refresh_enable", refreshEnable);
        context.startActivity(intent);
    }

    /**
     * Adds a title bar menu showing menuText; tapping it routes menuLinkUrl through Router2.
     */
    public static void startWithMenu(Context context, String url, String title, String menuText,
                                     String menuLinkUrl, boolean refreshEnable) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("intent_url", url);
        intent.putExtra("intent_title", title);
        intent.putExtra("intent_refresh_enable", refreshEnable);
        intent.putExtra("intent_menu_text", menuText);
        intent.putExtra("intent_menu_link_url", menuLinkUrl);
        context.startActivity(intent);
    }

    /**
     * Shorthand for start with refresh enabled.
     */
    public static void startWithTitle(Context context, String url, String title) {
        start(context, url, title, true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activitiy_webview;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // ShareManager is a singleton holding one callback, so the most recently resumed activity
        // receives results. onDestroy removes it.
        ShareManager.getInstance().setShareCallback(this);

        // The provider returns this activity for any Activity passed in, so action bar calls from
        // the web layer land on this page's CommonTitleView.
        ThemeSupport.setActionBarProvider(new ThemeSupport.IActionBarProvider() {
            @Override
            public IActionBar provide(Activity activity) {
                return WebViewActivity.this;
            }
        });
        titleView = (CommonTitleView) findViewById(R.id.ctv_title);
        contentContainer = (FrameLayout) findViewById(R.id.fl_content);
        url = getIntent().getStringExtra("intent_url");
        // Refresh defaults to on when the extra is missing, and web contents debugging follows
        // BuildFlags.DEBUG.
        WebFragment fragment = WebFragment.newInstance(new BundleBuilder().setUrl(url)
                .setRefreshEnable(getIntent().getBooleanExtra("intent_refresh_enable", true))
                .setWebContentsDebugEnabled(BuildFlags.DEBUG)
                .create());
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commit();
        title = getIntent().getStringExtra("intent_title");
        titleView.setTitle(title);
        // The back arrow calls the fragment's goBack rather than finishing the activity itself.
        titleView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.goBack();
            }
        });

        menuText = getIntent().getStringExtra("intent_menu_text");
        menuLinkUrl = getIntent().getStringExtra("intent_menu_link_url");
        // The menu is shown only for non-empty text; menuLinkUrl is parsed only when the menu is
        // tapped.
        if (!TextUtils.isEmpty(menuText)) {
            titleView.showMenu(menuText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router2.handleUri(WebViewActivity.this,Uri.parse(menuLinkUrl));
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registering on every resume makes the page in front the one receiving share results
        // and action bar calls, even after another WebViewActivity registered over it.
        current = this;
        ShareManager.getInstance().setShareCallback(this);
        ThemeSupport.setActionBarProvider(new ThemeSupport.IActionBarProvider() {
            @Override
            public IActionBar provide(Activity activity) {
                return WebViewActivity.this;
            }
        });
    }

    @Override
    protected void onDestroy() {
        Logger.d(tag, "onDestroy() called");
        // When this is the current page, the provider is removed before super.onDestroy(), and the
        // share callback after it.
        boolean isCurrent = current == this;
        // A page that is no longer current leaves the registrations alone, since a later page has
        // replaced them and clearing them would cut that page off.
        if (isCurrent) {
            ThemeSupport.removeActionBarProvider();
        }
        super.onDestroy();
        if (isCurrent) {
            ShareManager.getInstance().removeShareCallback();
            current = null;
        }
    }

    @Override
    public void initData() {

        //阅读推荐
        recommendDialogHelper = new RecommendDialogHelper(this);
        // The helper is added as a lifecycle observer of this activity before loading starts.
        getLifecycle().addObserver(recommendDialogHelper);
        recommendDialogHelper.loadRecommendDialog();
    }

    @Override
    public void showDialog(RecommendDialogBean bean) {
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void hide() {

    }

    @Override
    public void show() {

    }

    @Override
    public void setTitle(CharSequence title) {
        // Empty titles from the web content are ignored, keeping the title taken from the intent.
        if (!TextUtils.isEmpty(title)) {
            this.title = title.toString();
            this.titleView.setTitle(this.title);
        }
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {

    }

    @Override
    public void setBackgroundDrawable(@Nullable Drawable background) {

    }

    @Override
    public void setHomeAsUpIndicator(Drawable drawable) {

    }

    @Override
    public void setDisplayShowHomeEnabled(boolean show) {

    }

    @Override
    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {

    }

    @Override
    public void setHomeButtonEnabled(boolean enabled) {

    }

    @Override
    public void setTitleTextColor(int color) {

    }

    @Override
    public void showMenu(String menuText, final HandlerMethodInfo.InvokeWebCallback callback) {
        // The web callback receives true on each tap of the menu.
        this.titleView.showMenu(menuText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onResult(true);
            }
        });
    }

    @Override
    public void hideMenu() {
        this.titleView.hideMenu();
    }

    private void showShareDialog() {
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.setShareListener(new ShareListener2() {
            @Override
            public void onShare(SharePlatform platform) {
                // Builds a platform-specific ShareInfo from the H5 fields at tap time, shares it
                // and closes the dialog, then records id, platform name and page type under
                // "share_activity".
                ShareInfo sharedInfo = new ShareInfo(platform);
                sharedInfo.setTitle(shareInfo.title);
                sharedInfo.setText(shareInfo.text);
                sharedInfo.setTitleUrl(shareInfo.titleUrl);
                sharedInfo.setImgUrl(shareInfo.imgUrl);
                sharedInfo.setMark(shareInfo.mark);
                ShareManager.getInstance().share(sharedInfo);
                shareDialog.dismiss();

                HashMap<String, String> params = new HashMap<>();
                params.put("id", shareInfo.id);
                params.put("platform", platform.name());
                params.put("type", shareInfo.pageType);
                StatTracker2.trackEventWithParams("share_activity", "H5", params);

            }
        });
        shareDialog.show();
    }

    @Override
    public void setShareInfo(ShareInfoH5 info) {
        // A null info leaves any earlier share button in place, so the click handler checks again
        // and shows a failure toast instead of opening the dialog.
        this.shareInfo = info;

        if (shareInfo != null) {
            // Each non-null call installs a new ImageView as the right view.
            final ImageView view = new ImageView(this);
            view.setImageResource(R.drawable.zx_ic_share_black);

            titleView.setRightView(view);
            titleView.setRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatTracker2.trackEvent("click_activity_share_button", "H5");
                    if (shareInfo != null) {
                        showShareDialog();
                    } else {
                        ToastUtil.showShort(R.string.zx_share_fail);
                    }
                }
            });
        }
    }
}
