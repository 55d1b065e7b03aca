/*
 * Shows a coin bill screen with three pages under a SmartTabLayout strip: recharge, consumption
 * and expiry bill fragments. initViews records the page view, makes the title back button finish
 * the activity, and installs the custom tab layout with this activity as the page listener.
 * initData then builds the adapter and attaches it to the pager and the tabs. onPageSelected
 * restyles every tab's title using tabAdapter's count, so it relies on initData having set that
 * field.
 */
package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.R;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import butterknife.BindView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

public class CoinBillActivity extends SwipeBackActivity implements ViewPager.OnPageChangeListener {
    @BindView(R.id.title_view)
    CommonTitleView mTitleView;

    @BindView(R.id.stl_tab)
    SmartTabLayout mStlTab;

    @BindView(R.id.view_pager)
    ViewPager mViewPager;

    /**
     * Holds the three fixed pages. Its count sets both the offscreen limit and the range of the
     * tab restyling loop.
     */
    private FragmentPagerItemAdapter tabAdapter;


    /**
     * Opens the screen with a plain intent that carries no extras.
     */
    public static void start(Context context){
        Intent intent = new Intent(context, CoinBillActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_coin_bill;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        StatTracker2.trackPage("coin_bill");
        //初始化titleBar
        mTitleView.setBackListener(v -> finish());
        //tablayout
        mStlTab.setCustomTabView(R.layout.zx_home_page_tab_view, R.id.page_title);
        mStlTab.setOnPageChangeListener(this);
    }

    @Override
    public void initData() {
        // Each page gets an empty title and its own empty argument Bundle.
        FragmentPagerItems.Creator creator = FragmentPagerItems.with(this)
                .add(FragmentPagerItem.of("", RechargeBillFragment.class, new Bundle()))
                .add(FragmentPagerItem.of("", ConsumeBillFragment.class, new Bundle()))
                .add(FragmentPagerItem.of("", ExpireBillFragment.class, new Bundle()));
        tabAdapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), creator.create());

        mViewPager.setAdapter(tabAdapter);
        // The limit equals the page count, here 3, so all three fragments stay alive while the
        // user swipes between them.
        mViewPager.setOffscreenPageLimit(tabAdapter.getCount());
        mStlTab.setViewPager(mViewPager);
        // Only the first tab is colored at start, using the theme color. The red, bold selected
        // style appears only once onPageSelected fires.
        TextView titleText = mStlTab.getTabAt(0).findViewById(R.id.page_title);
        if (titleText != null) {
            titleText.setTextColor(getResources().getColor(R.color.zx_main_theme_color));
        }
    }

    /**
     * Left empty because only page selection changes the tabs.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        int count = tabAdapter.getCount();
        for (int j = 0; j < count; j++) {
            TextView titleText = mStlTab.getTabAt(j).findViewById(R.id.page_title);
            // Example: selecting position 1 makes tab 1 red and bold, while tabs 0 and 2 turn
            // black and normal.
            titleText.setTextColor(getResources().getColor(j == position ? R.color.zx_color_red_100 : R.color.zx_color_black_33));
            titleText.setTypeface(Typeface.defaultFromStyle(j == position ? Typeface.BOLD:Typeface.NORMAL));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
