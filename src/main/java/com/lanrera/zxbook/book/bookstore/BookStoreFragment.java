/*
 * Shows the book store as a row of tabs over a ViewPager, with one BookStoreChildFragment page per
 * channel. A page id and channel come from the fragment arguments in initData, or from selectTab
 * later, and loadTabs sends them to BookStoreApi. The request runs on an IO thread and the pages
 * are built on the main thread. The response fills channelKeys and childCount and picks the
 * starting tab. highlightTab, called on each page change, relies on childCount, so nothing is
 * highlighted until the first load succeeds. A failed load shows the error state, and retry
 * repeats the same request.
 */
package com.lanrera.zxbook.book.bookstore;

import com.lanrera.zxbook.R;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.lanrera.android.logger.Logger;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.book.bookstore.rank.RankTitle;
import com.lanrera.zxbook.book.homepage.HomePageBean;
import com.lanrera.zxbook.book.search.SearchActivity;
import com.lanrera.zxbook.utils.ResourceUtils;
import com.lanrera.zxbook.utils.ScreenUtil;
import com.lanrera.zxbook.utils.StatusBarUtils.ImmersiveUtil;
import com.lanrera.zxbook.view.StateLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class BookStoreFragment extends BaseFragment {
    private final String logTag = "BookStoreFragment";
    /**
     * Starts at 0 with an empty channel and is replaced by the arguments, by selectTab, or (for
     * channel) by the key of the picked tab after a load.
     */
    private long pageId = 0;
    private String channel = "";
    /**
     * Same order as the pager pages, so index j holds the channel key of page j.
     */
    private List<String> channelKeys = new ArrayList<>();
    @BindView(R.id.smart_tab_layout)
    SmartTabLayout mSmartTabLayout;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    @BindView(R.id.state_layout)
    StateLayout mStateLayout;
    private FragmentPagerItemAdapter pagerAdapter;
    /**
     * Page count of the current adapter; stays 0 until a load succeeds, so highlightTab rejects
     * every position until then.
     */
    private int childCount;

    /**
     * Copies page_id (default 0) and channel (null when the extra is missing) from the intent into
     * the same keys that initData and selectTab read.
     */
    public static Bundle buildArguments(Intent intent) {
        long pageId = intent.getLongExtra("page_id", 0);
        String channel = intent.getStringExtra("channel");
        Bundle bundle = new Bundle();
        bundle.putLong("page_id", pageId);
        bundle.putString("channel", channel);
        return bundle;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_fragment_bookstore_charge;
    }

    @Override
    public void initViews(View rootView) {
        // Pushes the tab container below the status bar, because the immersive mode set at the end
        // of this method lets content draw under it.
        rootView.findViewById(R.id.stl_container).setPadding(0, ScreenUtil.getStatusBarHeight(mActivity), 0, 0);
        mSmartTabLayout.setCustomTabView(R.layout.zx_book_top_tab_view, R.id.tab_title);
        mSmartTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                highlightTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        ImmersiveUtil.setImmersive(mActivity, true);
    }

    /**
     * Gives the tab at position the theme color and bold text, and every other tab black, normal
     * text; a missing tab view or title is logged and skipped.
     */
    private void highlightTab(int position) {
        if (mSmartTabLayout == null) {
            Logger.w(logTag, "smartTabLayout is null");
            return;
        }

        // Only positions in the range 0 to childCount minus 1 are styled; with 4 pages, position 4
        // is logged and ignored.
        if (childCount < 0 || position < 0 || position >= childCount) {
            Logger.w(logTag, "position or childCount error, mChildCount = " + childCount + ", position = " + position);
            return;
        }
        for (int i = 0; i < childCount; i++) {
            View titleView = mSmartTabLayout.getTabAt(i);
            if (titleView != null) {
                TextView titleTv = titleView.findViewById(R.id.tab_title);
                if (titleTv != null) {
                    titleTv.setTextColor(ResourceUtils.getColor(i == position ? R.color.zx_main_theme_color : R.color.zx_color_black_33));
                    titleTv.setTypeface(Typeface.defaultFromStyle(i == position ? Typeface.BOLD : Typeface.NORMAL));
                } else {
                    Logger.d(logTag, "onPageSelected --- titleTv is null in tab position " + i);
                }
            } else {
                Logger.d(logTag, "onPageSelected --- view is null " + i);
            }
        }
    }

    @OnClick(R.id.iv_search)
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.iv_search) {
            SearchActivity.start(getActivity());
        }
    }

    /**
     * 选中某个tab
     */
    public void selectTab(Bundle bundle) {
        // Returns early when the fragment is not attached, because loadTabs needs the context and
        // the child fragment manager.
        if (!isAdded()) {
            return;
        }
        long pageId = bundle.getLong("page_id");
        String channel = bundle.getString("channel");
        Logger.d(logTag, "setSelectTab() called with: pageId = [" + pageId + "], channel = [" + channel + "]");
        // Saves the new values and then rebuilds every tab from the server, rather than only
        // moving the pager.
        this.pageId = pageId;
        this.channel = channel;
        loadTabs(pageId, channel);
    }

    @Override
    public void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            pageId = bundle.getLong("page_id");
            channel = bundle.getString("channel");
        }
        loadTabs(pageId, channel);
    }

    /**
     * Parameters are final so the retry listener sends exactly this page id and channel again.
     */
    private void loadTabs(final long pageId, final String channel) {
        mStateLayout.showLoading();
        addDisposable(ApiServiceFactory.getInstance()
                .create(BookStoreApi.class)
                .getBookStoreTabs(pageId, channel, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> {
                    // A response that is not a success is thrown inside the consumer; RxJava sends
                    // that throwable to the error consumer below, so the error state is shown.
                    if (bean.isSuccess()) {
                        List<HomePageBean> models = bean.getValue();
                        FragmentPagerItems pages = new FragmentPagerItems(getContext());
                        List<RankTitle> rankTitles = new ArrayList<>();
                        int tabFirst = 0;
                        boolean tabFirstFound = false;
                        for (int i = 0; i < models.size(); i++) {
                            HomePageBean pageModel = models.get(i);
                            Bundle args = new Bundle();
                            boolean isChannel = false;
                            // An entry with both modules and channels is a channel entry, and the
                            // first such index becomes tabFirst; if there is none, tabFirst stays
                            // 0.
                            if (pageModel.modules == null || pageModel.channels == null) {
                                args.putLong("page_id", pageModel.id);
                            } else {
                                isChannel = true;
                                if (!tabFirstFound) {
                                    tabFirst = i;
                                    tabFirstFound = true;
                                }
                            }
                            // Every entry, channel or not, becomes a RankTitle, and the full list
                            // is attached to the model at tabFirst.
                            rankTitles.add(new RankTitle(pageModel.title, pageModel.id, isChannel));
                        }
                        HomePageBean model = models.get(tabFirst);
                        model.rankTitles = rankTitles;
                        List<HomePageBean.ChannelBean> list = model.channels;
                        int selectedIndex = 0;
                        channelKeys.clear();
                        // Only the channels of the tabFirst entry become pager pages, in server
                        // order.
                        for (int j = 0; j < list.size(); j++) {
                            HomePageBean.ChannelBean channelBean = list.get(j);
                            String key = "";
                            try {
                                // The key is the channel query parameter of linkUrl; a link ending
                                // in ?channel=x gives x. Without that parameter the key is null,
                                // and if parsing throws, the key stays empty.
                                Uri uri = Uri.parse(channelBean.linkUrl);
                                key = uri.getQueryParameter("channel");
                            } catch (Exception e) {
                                Logger.d(logTag, e);
                            }
                            // When several channels are picked, the last one wins; when none is,
                            // the first tab is selected.
                            if (channelBean.picked) {
                                selectedIndex = j;
                            }
                            channelBean.key = key;
                            channelKeys.add(channelBean.key);
                            Logger.d(logTag, "add bookStore child channel : " + channelBean.channelEnum + " pageId : " + model.id);
                            // Only the picked channel's page gets the whole model list, which
                            // carries the rank titles; every other page gets null and its channel
                            // and page id.
                            Bundle bundle = BookStoreChildFragment.createArguments(channelBean.picked ? models : null, channelBean.channelEnum, model.id);
                            pages.add(FragmentPagerItem.of(channelBean.name, BookStoreChildFragment.class, bundle));
                        }
                        // The field now holds the key of the tab actually selected, which can
                        // differ from the channel that was requested.
                        this.channel = channelKeys.get(selectedIndex);
                        pagerAdapter = new FragmentPagerItemAdapter(getChildFragmentManager(), pages);
                        // Set before highlightTab so the bounds check there accepts the selected
                        // index.
                        childCount = pages.size();
                        mViewPager.setAdapter(pagerAdapter);
                        mSmartTabLayout.setViewPager(mViewPager);
                        highlightTab(selectedIndex);
                        mViewPager.setCurrentItem(selectedIndex);
                        mStateLayout.showContent();
                    } else {
                        throw new RuntimeException(bean.getMessage());
                    }
                }, throwable -> {
                    mStateLayout.showError();
                    // The retry listener captures this call's parameters, not the fields, so a
                    // selectTab call in between does not change what is retried.
                    mStateLayout.setOnRetryClickListener(() -> {
                        loadTabs(pageId, channel);
                    });
                    Logger.w(logTag, throwable);
                }));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            StatTracker2.trackPage("book_store");
            ImmersiveUtil.setImmersive(mActivity, true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
            StatTracker2.trackPage("book_store");
    }
}
