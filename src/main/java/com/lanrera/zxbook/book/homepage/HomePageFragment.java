/*
 * Hosts the featured home page. It loads a list of page sections from BookApiService, turns each
 * section into a HomePageChildFragment tab in a ViewPager driven by a SmartTabLayout, and shows
 * loading, empty, content or error through a StateLayout. A single alpha value fades the search
 * bar, status bar mask and tab colours between two looks, and slideOffset keeps it. That value
 * comes either from ScrollAlphaManager while a child scrolls or from blending two child pages'
 * alphas during a swipe. Sign-in state is read once during loading and later pushed to child
 * fragments whenever SigninManager reports a change. initViews registers the two singleton
 * listeners and onDestroyView removes them, so the two methods must stay paired.
 */
package com.lanrera.zxbook.book.homepage;

import com.lanrera.zxbook.R;
import android.animation.ArgbEvaluator;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.book.BookApiService;
import com.lanrera.zxbook.book.list.BookItemFactory;
import com.lanrera.zxbook.book.search.SearchActivity;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.signin.SigninInfo;
import com.lanrera.zxbook.user.signin.SigninListener;
import com.lanrera.zxbook.user.signin.SigninManager;
import com.lanrera.zxbook.utils.ResourceUtils;
import com.lanrera.zxbook.utils.ScreenUtil;
import com.lanrera.zxbook.utils.StatusBarUtils;
import com.lanrera.zxbook.view.StateLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class HomePageFragment extends BaseFragment implements ViewPager.OnPageChangeListener, ScrollAlphaManager.OnScrollAlphaListener, SigninListener {
    private ViewPager viewPager;
    private SmartTabLayout tabLayout;
    private TabFragmentAdapter pagerAdapter;
    private StateLayout stateLayout;
    private HomePageData homePageData;
    /**
     * Index of the tab opened after loading: the last section whose book list is not empty, or 0.
     */
    private int defaultTabIndex;
    /**
     * Last alpha applied to the header, from 0 to 1; onHiddenChanged reuses it to restore the
     * status bar mode.
     */
    private float slideOffset;
    /**
     * Written on the io thread inside initData's map step and read on the main thread, hence
     * volatile.
     */
    private volatile boolean signedInToday;

    @Override
    protected int getLayoutId() {
        return R.layout.zx_fragment_home_page;
    }

    @Override
    public void initViews(View view) {
        stateLayout = view.findViewById(R.id.state_layout);
        viewPager = view.findViewById(R.id.view_pager);
        tabLayout = view.findViewById(R.id.smart_tab_layout);
        view.findViewById(R.id.iv_search).setOnClickListener(this::onSearchClicked);
        // Pushes the top bar down by the status bar height so it sits below the status bar.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mRlTop.getLayoutParams();
        layoutParams.topMargin = ScreenUtil.getStatusBarHeight(mActivity);
        mRlTop.setLayoutParams(layoutParams);
        layoutParams = (FrameLayout.LayoutParams) mStatusBarMask.getLayoutParams();
        // The mask height is the status bar height plus the zx_distance_48 dimension.
        layoutParams.height = ScreenUtil.getStatusBarHeight(mActivity) + ResourceUtils.getDimensionPixelSize(R.dimen.zx_distance_48);
        // Each tab is inflated from zx_home_page_tab_item with its title in tv_name, which
        // applyScrollAlpha, applySearchAlpha and onPageScrolled rely on when recolouring.
        tabLayout.setCustomTabView(R.layout.zx_home_page_tab_item, R.id.tv_name);
        tabLayout.setOnPageChangeListener(this);
        // Retry reruns the whole load, starting again from the loading state.
        stateLayout.setOnRetryClickListener(this::initData);
        // Both singleton registrations are undone in onDestroyView; keep the adds and removes in
        // step.
        SigninManager.getInstance().addListener(this);
        StatusBarUtils.ImmersiveUtil.setStatusBarMode(mActivity, false);
        ScrollAlphaManager.getInstance().addListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, the status bar mode is recomputed from the last applied alpha so it
        // matches the header's current fade.
        if (!hidden) {
            StatTracker2.trackPageShow("featured");
            StatusBarUtils.ImmersiveUtil.setStatusBarMode(mActivity, slideOffset < 1.0f);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            StatTracker2.trackPageShow("featured");
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Both values are zero once the pager has settled on a page with no drag in progress, so
        // the header is left as it is.
        if (positionOffset == 0 && positionOffsetPixels == 0) {
            return;
        }

        int nextIndex = position + 1;
        // The last page has no right neighbour to blend with, so nothing is applied while on it.
        if (nextIndex < pagerAdapter.getCount()) {
            HomePageChildFragment nextFragment = (HomePageChildFragment) pagerAdapter.getItem(nextIndex);
            HomePageChildFragment currentFragment = (HomePageChildFragment) pagerAdapter.getItem(position);
            if (nextFragment == null || currentFragment == null) {
                return;
            }

            float nextAlpha = nextFragment.getScrollAlpha();
            float currentAlpha = currentFragment.getScrollAlpha();
            // Example: current page alpha 0.2, next page 1.0, halfway through the swipe (offset
            // 0.5) gives 0.2 + 0.8 * 0.5 = 0.6.
            applyScrollAlpha(positionOffset, currentAlpha, nextAlpha);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Selection can fire before data arrives or after a failed load clears homePageData;
        // position indexes items in the same order the tabs were built.
        if (homePageData == null) {
            return;
        }
        StatTracker2.trackEvent("featured", "title", homePageData.items.get(position).bean.title);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Blends the two pages' alphas linearly by swipe progress, then applies the result. The mask
     * and white icon fade in, the plain icon and status bar mask fade out, and tab colours move
     * from red (selected) or black_33 (others) toward white.
     */
    private void applyScrollAlpha(float positionOffset, float currentAlpha, float nextAlpha) {
        float alpha = currentAlpha + (nextAlpha - currentAlpha) * positionOffset;
        mViewSearMask.setAlpha(alpha);
        mViewSearMask.setAlpha(alpha);
        mIvSearchWhite.setAlpha(alpha);
        mIvSearch.setAlpha(1 - alpha);
        mStatusBarMask.setAlpha(1 - alpha);
        slideOffset = alpha;
        // Passes true for the status bar mode while alpha is below 1, false only when the header
        // is fully faded in.
        StatusBarUtils.ImmersiveUtil.setStatusBarMode(mActivity, alpha < 1);
        if (viewPager.getAdapter() != null) {
            // ArgbEvaluator mixes the two colours channel by channel: alpha 0 gives pure red_100,
            // alpha 1 pure white_100.
            tabLayout.setSelectedIndicatorColors((Integer) argbEvaluator.evaluate(alpha, ResourceUtils.getColor(R.color.zx_color_red_100),
                    ResourceUtils.getColor(R.color.zx_color_white_100)));
            int currentItem = viewPager.getCurrentItem();
            for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                TextView tabName = tabLayout.getTabAt(i).findViewById(R.id.tv_name);
                // Only the current tab is bold; all tabs end at the same white, but the current
                // one starts from red and the others from black_33.
                tabName.setTypeface(Typeface.defaultFromStyle(i == currentItem ? Typeface.BOLD : Typeface.NORMAL));
                if (i == currentItem) {
                    tabName.setTextColor((Integer) argbEvaluator.evaluate(alpha, ResourceUtils.getColor(R.color.zx_color_red_100),
                            ResourceUtils.getColor(R.color.zx_color_white_100)));
                } else {
                    tabName.setTextColor((Integer) argbEvaluator.evaluate(alpha, ResourceUtils.getColor(R.color.zx_color_black_33),
                            ResourceUtils.getColor(R.color.zx_color_white_100)));
                }
            }
        }
    }

    /**
     * Forwarded from ScrollAlphaManager, where this fragment registered in initViews.
     */
    @Override
    public void onScrollAlpha(float progress) {
        applySearchAlpha(progress);
    }

    @BindView(R.id.view_search_mask)
    View mViewSearMask;
    @BindView(R.id.iv_search_white)
    ImageView mIvSearchWhite;
    @BindView(R.id.iv_search)
    ImageView mIvSearch;
    @BindView(R.id.rl_top)
    RelativeLayout mRlTop;
    @BindView(R.id.status_bar_mask)
    View mStatusBarMask;
    /**
     * One evaluator is reused for every colour blend; evaluate returns a boxed colour, hence the
     * Integer casts.
     */
    private ArgbEvaluator argbEvaluator = new ArgbEvaluator();

    /**
     * Same header fade as applyScrollAlpha, but it takes the alpha directly and skips tab
     * positions for which getTabAt returns null.
     */
    private void applySearchAlpha(float progress) {
        slideOffset = progress;
        StatusBarUtils.ImmersiveUtil.setStatusBarMode(mActivity, slideOffset < 1);
        mViewSearMask.setAlpha(progress);
        mIvSearchWhite.setAlpha(progress);
        mIvSearch.setAlpha(1 - progress);
        mStatusBarMask.setAlpha(1 - progress);
        if (viewPager.getAdapter() != null) {
            tabLayout.setSelectedIndicatorColors((Integer) argbEvaluator.evaluate(progress, ResourceUtils.getColor(R.color.zx_color_red_100),
                    ResourceUtils.getColor(R.color.zx_color_white_100)));
            int currentItem = viewPager.getCurrentItem();
            for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                View tab = tabLayout.getTabAt(i);
                if (tab == null) {
                    continue;
                }
                TextView tabName = tab.findViewById(R.id.tv_name);
                tabName.setTypeface(Typeface.defaultFromStyle(i == currentItem ? Typeface.BOLD : Typeface.NORMAL));
                if (i == currentItem) {
                    tabName.setTextColor((Integer) argbEvaluator.evaluate(progress, ResourceUtils.getColor(R.color.zx_color_red_100),
                            ResourceUtils.getColor(R.color.zx_color_white_100)));
                } else {
                    tabName.setTextColor((Integer) argbEvaluator.evaluate(progress, ResourceUtils.getColor(R.color.zx_color_black_33),
                            ResourceUtils.getColor(R.color.zx_color_white_100)));
                }
            }
        }
    }

    @OnClick({R.id.view_search_mask, R.id.iv_search, R.id.iv_search_white})
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.view_search_mask || id == R.id.iv_search || id == R.id.iv_search_white) {
            SearchActivity.start(mActivity);
        }
    }

    /**
     * Attached directly to iv_search in initViews; starts search with the clicked view's context
     * rather than mActivity.
     */
    void onSearchClicked(View v) {
        SearchActivity.start(v.getContext());
    }

    @Override
    public void initData() {
        // Each successful load builds a new adapter and replaces whatever the pager showed before.
        stateLayout.showLoading();
        // The request and the map step below run on the io thread, so the mapping must not touch
        // views.
        addDisposable(ApiServiceFactory.getInstance().create(BookApiService.class)
                .getHomePage(getPageType(), 0).subscribeOn(Schedulers.io())
                .map(bean -> {
                    // A response that is not successful becomes an exception carrying the server
                    // message, which reaches the error consumer.
                    if (bean.isSuccess()) {
                        HomePageData data = new HomePageData();
                        data.items = new ArrayList<>();
                        List<HomePageBean> list = bean.getValue();
                        // A null or empty list still yields a HomePageData with an empty items
                        // list, which the subscriber shows as the empty state.
                        if (list != null && !list.isEmpty()) {
                            for (HomePageBean pageBean : list) {
                                // The whole list is serialised once per section and saved under
                                // that section's title, so three sections write three cache
                                // entries holding identical JSON.
                                cacheData(list, pageBean.title);
                            }
                            // Sign-in lookup failures are only logged so the page still loads;
                            // signedInToday keeps its previous value when the info is absent,
                            // expired or throws.
                            try {
                                SigninInfo signinInfo = SigninManager.getInstance().getSigninInfo();
                                if (!SigninManager.getInstance().isSigninInfoExpired() && signinInfo != null && signinInfo.info != null) {
                                    Logger.d(tag, "initData has sign ");
                                    signedInToday = signinInfo.info.hasSignToday;
                                }
                            } catch (Exception e) {
                                Logger.d(tag, "get sign info error");
                            }

                            for (HomePageBean pageBean : list) {
                                HomePageData.HomePageItem item = new HomePageData.HomePageItem();
                                item.bean = pageBean;
                                // Login and sign-in flags are set on the bean before createItems
                                // runs, because the book items are built from that bean.
                                item.bean.isLogin= UserManager.getInstance().isLoggedIn();
                                item.bean.hasSignToday = signedInToday;
                                item.books = BookItemFactory.createItems(item.bean, "featured");
                                data.items.add(item);
                            }
                        }
                        return data;
                    } else {
                        throw new Exception(bean.getMessage());
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    // Runs on the main thread; homePageData is stored before the views are updated
                    // so onPageSelected can read it.
                    homePageData = data;
                    if (data.items.isEmpty()) {
                        stateLayout.showEmpty();
                    } else {
                        stateLayout.showContent();
                        FragmentPagerItems.Creator items = FragmentPagerItems.with(getContext());
                        // Example: sections with 3, 0, 5 and 0 books make defaultTabIndex 2, the
                        // last non-empty one; if no section has books it stays 0.
                        defaultTabIndex = 0;
                        for (int i = 0; i < data.items.size(); i++) {
                            HomePageData.HomePageItem homePageItem = data.items.get(i);
                            // Each child receives its section bean through its arguments;
                            // onSigninInfoChanged later writes the sign-in flag into child
                            // arguments.
                            Bundle bundle = HomePageChildFragment.createArguments(homePageItem.bean);
                            items.add(FragmentPagerItem.of(homePageItem.bean.title, HomePageChildFragment.class, bundle));
                            if (!homePageItem.books.isEmpty()) {
                                defaultTabIndex = i;
                            }
                        }
                        pagerAdapter = new TabFragmentAdapter(getChildFragmentManager(), items.create());
                        viewPager.setAdapter(pagerAdapter);
                        // Attached only after setAdapter, since the tab layout builds one tab per
                        // page of the pager's adapter.
                        tabLayout.setViewPager(viewPager);
                        viewPager.setCurrentItem(defaultTabIndex);
                    }
                }, throwable -> {
                    Logger.e(tag, "initData error: ", throwable);
                    // Cleared so onPageSelected stops indexing sections from an earlier load after
                    // a failure.
                    homePageData = null;
                    stateLayout.showError();
                }));
    }

    private int getPageType() {
        // The page type sent to the API is MainActivity's current tab id, or 0 when hosted by any
        // other activity.
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            return ((MainActivity) activity).getTabId();
        } else {
            return 0;
        }
    }

    private void cacheData(List<HomePageBean> list, String title) {
        // The key is the title passed in; the value is the JsonUtil serialisation of the list.
        String data = JsonUtil.toJson(list);
        HomePageChildFragment.saveCache(title, data);
    }

    /**
     * Holds the value read during loading or the last change reported through onSigninInfoChanged.
     */
    public boolean isSignedInToday() {
        return signedInToday;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SigninManager.getInstance().removeListener(this);
        ScrollAlphaManager.getInstance().removeListener(this);
    }

    @Override
    public void onSigninInfoChanged(SigninInfo signinInfo) {
        boolean has;

        // Null info, or info without its inner record, counts as not signed in today.
        if (signinInfo == null || signinInfo.info == null) {
            has = false;
        } else {
            has = signinInfo.info.hasSignToday;
        }

        // Nothing happens before the pager exists or when the flag is unchanged, so repeated
        // notifications with the same state are ignored.
        if (pagerAdapter != null && signedInToday != has) {
            signedInToday = has;
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment fragment = pagerAdapter.getItem(i);
                if (fragment instanceof HomePageChildFragment) {
                    Bundle args = ((HomePageChildFragment) fragment).getArguments();
                    if (args != null) {
                        // The flag is written into the arguments under sign_info so a child
                        // rebuilt later sees it, and children already added are also updated
                        // directly.
                        args.putBoolean("sign_info", signedInToday);
                        if (fragment.isAdded()) {
                            ((HomePageChildFragment) fragment).updateSignState(signedInToday);
                        }
                    }
                }
            }
        }
    }
}
