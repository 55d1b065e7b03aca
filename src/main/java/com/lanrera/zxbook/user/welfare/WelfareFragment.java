/*
 * Hosts the welfare tab as a web page whose address comes from the sign-in service. When visible,
 * it uses the URL cached by SigninManager unless none is cached or a refresh is due. In that case
 * it fetches sign-in status on the io scheduler, caches the link, then embeds a WebFragment with
 * source=1 appended. StateLayout shows loading, empty, error or content along the way, and its
 * retry reruns the fetch. The fragment also serves as the hybrid action bar, acting only on title
 * text and showing or hiding its own title bar.
 */
package com.lanrera.zxbook.user.welfare;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrera.android.hybrid.app.BundleBuilder;
import com.lanrera.android.hybrid.method.HandlerMethodInfo;
import com.lanrera.android.hybrid.support.theme.ThemeSupport;
import com.lanrera.android.hybrid.support.theme.actionbar.IActionBar;
import com.lanrera.android.logger.Logger;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.base.arch.WebFragment;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.user.signin.SigninApiService;
import com.lanrera.zxbook.user.signin.SigninInfo;
import com.lanrera.zxbook.user.signin.SigninManager;
import com.lanrera.zxbook.utils.ScreenUtil;
import com.lanrera.zxbook.utils.StatusBarUtils;
import com.lanrera.zxbook.view.StateLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;

public class WelfareFragment extends BaseFragment implements IActionBar, StateLayout.RetryListener {
    private String url;
    private WebFragment webFragment;
    private StateLayout stateLayout;
    private TextView tvTitle;
    private FrameLayout flTitle;
    /**
     * Once set it is never cleared, and from then on visibility changes are forwarded to
     * SigninManager.
     */
    private boolean loaded = false;//是否已在可见时开始加载

    @Override
    protected int getLayoutId() {
        return R.layout.zx_fragment_welfare;
    }

    @Override
    public void initViews(View view) {
        // Every host asking for an action bar gets this fragment, so web page title calls land in
        // tvTitle; the provider is cleared in onDestroy.
        ThemeSupport.setActionBarProvider(host -> this);
        // 增加statusbar高度
        FrameLayout flTitle = view.findViewById(R.id.fl_title);
        flTitle.setPadding(0, ScreenUtil.getStatusBarHeight(mActivity), 0, 0);


        stateLayout = view.findViewById(R.id.state_layout);
        tvTitle = view.findViewById(R.id.tv_title);
        // The field is set apart from the local used for padding; both read the same view, which
        // show() and hide() then toggle.
        this.flTitle = view.findViewById(R.id.fl_title);
        stateLayout.setOnRetryClickListener(this);

        // 设置透明状态栏
        StatusBarUtils.ImmersiveUtil.setImmersive(mActivity, true);
    }

    @Override
    public void onVisible() {
        loaded = true;
        url = SigninManager.getInstance().getUrl();
        // A blank cached URL, or SigninManager asking for a refresh, forces a fresh status
        // request; otherwise the cached page is shown with no network call.
        if (TextUtils.isEmpty(url) || SigninManager.getInstance().needRefresh()) {
            url = null;
            stateLayout.showLoading();
            loadSigninStatus();
        } else {
            showWebPage();
        }
    }

    /**
     * The Maybe emits the server's SigninInfo, completes empty when the reply value is null, or
     * errors on any exception from the call. A result without a link URL shows the empty state; a
     * usable link is cached with its refresh flag before the page is shown.
     */
    private void loadSigninStatus() {
        addDisposable(Maybe.just(true)
                .flatMap(new Function<Boolean, MaybeSource<SigninInfo>>() {
                    @Override
                    public MaybeSource<SigninInfo> apply(Boolean value) throws Exception {
                        Logger.d(tag, "load signin");
                        SigninInfo info = ApiServiceFactory.getInstance().create(SigninApiService.class).getSigninStatus().getValue();
                        return info == null ? Maybe.<SigninInfo>empty() : Maybe.just(info);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SigninInfo>() {
                    @Override
                    public void accept(SigninInfo signInBean) throws Exception {
                        stateLayout.showContent();
                        if (signInBean == null || signInBean.linkInfo == null || TextUtils.isEmpty(signInBean.linkInfo.url)) {
                            stateLayout.showEmpty();
                        } else {
                            url = signInBean.linkInfo.url;
                            SigninManager.getInstance().saveUrl(url, signInBean.linkInfo.enableRefresh);
                            showWebPage();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(tag, "load signin error", throwable);
                        stateLayout.showError();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        stateLayout.showEmpty();
                    }
                })
        );
    }

    /**
     * 显示H5页面
     */
    private void showWebPage() {
        // 制造一些参数
        final Uri parse = Uri.parse(url);
        // Appends source=1, and the field url keeps the extended address.
        Uri.Builder builder = parse.buildUpon();
        builder.appendQueryParameter("source", "1");
        url = builder.build().toString();
        // Pull-to-refresh follows the page's own enableRefresh query parameter, read before source
        // is added and true when absent; "...?enableRefresh=false" turns it off.
        boolean enableFresh = parse.getBooleanQueryParameter("enableRefresh", true);

        Logger.d(tag, "fillView: " + url);
        webFragment = WebFragment.newInstance(new BundleBuilder()
                .setUrl(url)
                .setRefreshEnable(enableFresh)
                .setWebContentsDebugEnabled(BuildFlags.DEBUG)
                .create());
        // Replacing the content container swaps in a new WebFragment on each call. State loss is
        // allowed because the page may arrive from the async fetch after the fragment's state has
        // been saved.
        getFragmentManager().beginTransaction()
                .replace(R.id.fl_content, webFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onRetry() {
        stateLayout.showLoading();
        loadSigninStatus();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // SigninManager hears about hide and show only after onVisible has run once.
        if (loaded) {   // 未加载时不通知
            SigninManager.getInstance().setPageVisible(!hidden);
        }
        if (!hidden) {
            // 埋点
            StatTracker2.trackPage("welfare");

            // Re-applies the immersive status bar each time the tab is shown again.
            StatusBarUtils.ImmersiveUtil.setImmersive(mActivity, true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Page views are tracked here as well as in onHiddenChanged, covering both ways the
        // fragment can become visible.
        if (isVisibleToUser) {
            StatTracker2.trackPage("welfare");
        }
    }

    /**
     * Of the action bar calls, only setTitle, show and hide have an effect; the rest are ignored.
     */
    @Override
    public void hideMenu() {

    }

    @Override
    public void setHomeButtonEnabled(boolean enabled) {

    }

    @Override
    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {

    }

    @Override
    public void setDisplayShowHomeEnabled(boolean showHome) {

    }

    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {

    }

    @Override
    public void setHomeAsUpIndicator(Drawable indicator) {

    }

    @Override
    public void setTitleTextColor(int color) {

    }

    @Override
    public void setBackgroundDrawable(@Nullable Drawable background) {

    }

    @Override
    public void showMenu(String menuId, HandlerMethodInfo.InvokeWebCallback callback) {

    }

    /**
     * show and hide toggle the whole title bar, including its status bar padding.
     */
    @Override
    public void show() {
        flTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        flTitle.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the action bar provider registered in initViews.
        ThemeSupport.removeActionBarProvider();
    }
}
