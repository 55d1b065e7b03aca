/*
 * Shows one or more book lists opened from a link. start puts the link into the intent, and
 * initData reads pageType, pageId and showType from its query and requests the matching page list.
 * Each section then gets a BookListFragment in a ViewPager. showType selects the mode: 1 shows a
 * single section with its title in the title bar, and 0 shows every section as a tab under a
 * SmartTabLayout. Once the adapter is built, the page count resets the mode, so one page always
 * hides the tabs and two or more always show them. Selecting a page recolours the tabs in tab mode
 * and reports the page title and type to StatTracker2.
 */
package com.lanrera.zxbook.book.homepage;

import com.lanrera.zxbook.R;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.StringUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.book.BookApiService;
import com.lanrera.zxbook.book.list.BookItemFactory;
import com.lanrera.zxbook.book.list.BookListFragment;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.view.StateLayout;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 页面活动
 */

public class PageListActivity extends SwipeBackActivity implements ViewPager.OnPageChangeListener {
    @BindView(R.id.title_view)
    CommonTitleView mTitleView;
    @BindView(R.id.stl_tab)
    SmartTabLayout mStlTab;
    @BindView(R.id.view_page)
    ViewPager mViewPage;
    @BindView(R.id.state_layout)
    StateLayout mStateLayout;
    /**
     * 1 means a single list with no tabs and 0 means tabbed; initData can override what the link
     * asked for.
     */
    private int showType;
    private TabFragmentAdapter pagerAdapter;

    /**
     * 根据链接打开页面列表
     */
    public static void start(Context context, String linkUrl) {
        Intent intent = new Intent(context, PageListActivity.class);
        intent.putExtra("linkUrl", linkUrl);
        context.startActivity(intent);
    }

    /**
     * 0 when the link gives no usable pageId, which in single mode means take the first section.
     */
    private long pageId;
    private String linkPageType;

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_page_list;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        mTitleView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mStateLayout.setOnRetryClickListener(new StateLayout.RetryListener() {
            @Override
            public void onRetry() {
                // Retry parses the link again and repeats the request.
                initData();
            }
        });

        mStlTab.setCustomTabView(R.layout.zx_home_page_tab_item, R.id.tv_name);
        mStlTab.setOnPageChangeListener(this);
    }

    @Override
    public void initData() {
        mStateLayout.showLoading();
        Intent intent = getIntent();
        // Relies on the extra set by start; every parameter comes from the link's query string.
        String data = intent.getStringExtra("linkUrl");
        Uri uri = Uri.parse(data);
        linkPageType = uri.getQueryParameter("pageType");
        pageId = StringUtil.parseLong(uri.getQueryParameter("pageId"), 0);
        // showType from the link is only used when a pageId is given; otherwise the field keeps
        // its current value, 0 on first load.
        if (pageId != 0) {
            showType = StringUtil.parseInt(uri.getQueryParameter("showType"), 0);
        }
        addDisposable(ApiServiceFactory.getInstance().create(BookApiService.class)
                .getPageList(pageId, linkPageType, 0).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HttpResultBean<List<HomePageBean>>>() {
                    @Override
                    public void accept(HttpResultBean<List<HomePageBean>> listHttpResultBean) throws Exception {
                        // Runs on the main thread; RxJava passes any exception thrown here,
                        // including the one below, to the error consumer, which shows the error
                        // state.
                        if (listHttpResultBean.isSuccess()) {
                            List<HomePageBean> list = listHttpResultBean.getValue();
                            int parseIndex = 0;
                            FragmentPagerItems.Creator items = FragmentPagerItems.with(PageListActivity.this);
                            // With zero or one section there is nothing to tab between, so single
                            // mode is forced.
                            if (list.size() <= 1) {
                                showType = 1;
                            }

                            if (showType == 1) {
                                for (HomePageBean listBean : list) {
                                    // Example: pageId 7 with sections whose ids are 5, 7 and 9
                                    // gives one page for section 7, while pageId 0 takes section
                                    // 5. If nothing matches, the adapter is empty and the empty
                                    // state is shown.
                                    if (pageId == 0 || pageId == listBean.id) {
                                        Bundle bundle = BookListFragment.createArguments(listBean, BookItemFactory.createItems(listBean, "booklist"));
                                        items.add(FragmentPagerItem.of(listBean.title, BookListFragment.class, bundle));
                                        mTitleView.setTitle(listBean.title);
                                        break;
                                    }
                                }
                            } else {
                                // Tab mode adds every section in order; parseIndex ends at the
                                // last section whose modules is not null and becomes the opening
                                // tab.
                                for (int i = 0; i < list.size(); i++) {
                                    HomePageBean listBean = list.get(i);
                                    Bundle bundle = BookListFragment.createArguments(listBean, BookItemFactory.createItems(listBean, "booklist"));
                                    items.add(FragmentPagerItem.of(listBean.title, BookListFragment.class, bundle));
                                    if (listBean.modules != null) {
                                        parseIndex = i;
                                    }
                                }
                            }
                            pagerAdapter = new TabFragmentAdapter(getSupportFragmentManager(), items.create());
                            mViewPage.setAdapter(pagerAdapter);
                            int count = pagerAdapter.getCount();
                            // The final page count, not the requested showType, decides the
                            // layout.
                            if (count == 0) {
                                mStateLayout.showEmpty();
                            } else if (count == 1) {//只有一页的时候，不显示tablayout，按一页的形式显示
                                showType = 1;
                                mStateLayout.showContent();
                                mStlTab.setVisibility(View.GONE);
                                mViewPage.setCurrentItem(parseIndex);
                                // The limit equals the page count, so every page stays alive once
                                // created.
                                mViewPage.setOffscreenPageLimit(pagerAdapter.getCount());
                            } else {
                                showType = 0;
                                mStateLayout.showContent();
                                mStlTab.setVisibility(View.VISIBLE);
                                // In tab mode the tab titles replace the title bar text.
                                mTitleView.setTitle("");
                                mStlTab.setViewPager(mViewPage);
                                mViewPage.setCurrentItem(parseIndex);
                                mViewPage.setOffscreenPageLimit(pagerAdapter.getCount());
                            }
                        } else {
                            throw new Exception(listHttpResultBean.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mStateLayout.showError();
                        Logger.e(tag, "init data exception : " + throwable);
                    }
                }));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Sends the current page's title together with the link's pageType under the booklist event.
     */
    private void trackSelectedPage() {
        if (mViewPage != null) {
            int currentItem = mViewPage.getCurrentItem();
            CharSequence pageTitle = pagerAdapter.getPageTitle(currentItem);
            Map<String, String> map = new HashMap<>();
            map.put("title", pageTitle.toString());
            map.put("page_type", linkPageType);
            StatTracker2.trackEventWithParams("booklist", map);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Tabs are recoloured only in multi-tab mode. The loop is bounded by the adapter's page
        // count.
        if (showType == 0) {
            int childCount = pagerAdapter.getCount();
            for (int i = 0; i < childCount; i++) {
                TextView tabName = mStlTab.getTabAt(i).findViewById(R.id.tv_name);
                // The selected tab gets red_100 and bold text; every other tab gets black_33 and
                // normal weight.
                tabName.setTextColor(getResources().getColor(i == position ? R.color.zx_color_red_100 : R.color.zx_color_black_33));
                tabName.setTypeface(Typeface.defaultFromStyle(i == position ? Typeface.BOLD : Typeface.NORMAL));
            }
        }
        // Tracking runs in both modes, after any recolouring.
        trackSelectedPage();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
