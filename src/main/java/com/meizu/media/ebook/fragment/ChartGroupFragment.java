/*
 * Shows one chart group as a pager of chart detail pages, with one action bar tab per chart when
 * the group has more than one chart. The chart list, group name, background image and colour, and
 * channel arrive as arguments, and they are saved and restored under the same keys. onCreateView
 * builds the pager with one ChartDetailFragment per chart, and setupActionBar adds the tabs. The
 * tab listener and the page listener keep the selected tab and the current page in step in both
 * directions. Each detail page also receives hasStackedBar, which setupActionBar sets.
 */
package com.meizu.media.ebook.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.adapter.FragmentPagerAdapter;
import com.meizu.media.ebook.common.fragment.BaseFragment;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import flyme.support.v7.app.ActionBar;

import java.util.ArrayList;

public class ChartGroupFragment extends BaseFragment {
    /**
     * Argument and saved-state keys: onCreate reads each one, and onSaveInstanceState writes each
     * one along with the literal "channel" key.
     */
    public static final String ARGUMENT_CHART_LIST = "chart_list";
    public static final String ARGUMENT_CHART_GROUP_NAME = "chart_group_name";
    public static final String ARGUMENT_CHART_GROUP_ID = "chart_group_id";
    public static final String ARGUMENT_BACKGROUND_IMAGE = "background_image";
    public static final String ARGUMENT_BACKGROUND_COLOR = "background_color";
    private String backgroundColor;
    private String backgroundImage;
    private Drawable colorDrawable;
    private Drawable bitmapDrawable;
    private ImageLoader imageLoader;
    @InjectView(R.id.viewpager)
    ViewPager mViewPager;
    @InjectView(R.id.empty)
    TextView mEmpty;
    private ArrayList<Chart> charts;
    private String groupName;
    private int channel;
    /**
     * Boxed flag that stays null until setupActionBar runs. Adapter.getItem unboxes it, so
     * setupActionBar has to run before the pager creates its first page.
     */
    private Boolean hasStackedBar;
    private ActionBar actionBar;
    private FragmentPagerAdapter pagerAdapter;

    /**
     * Starts with an empty chart list and an empty name until onCreate replaces them.
     */
    public ChartGroupFragment() {
        this.charts = new ArrayList<Chart>();
        this.groupName = "";
    }

    @Override
    public void setupActionBar(ActionBar actionBar) {
        final BaseActivity activity = (BaseActivity) getActivity();
        imageLoader = ImageLoader.getInstance();
        this.actionBar = activity.getSupportActionBar();
        this.actionBar.removeAllTabs();
        this.actionBar.setDisplayShowTitleEnabled(true);
        this.actionBar.setDisplayShowTabEnabled(true);
        this.actionBar.setTitle(groupName);
        this.hasStackedBar = false;
        // Tabs appear only for two or more charts. A single chart shows just the title, and
        // hasStackedBar stays false.
        if (this.charts.size() > 1) {
            this.hasStackedBar = true;
            this.actionBar.setDisplayOptions(12);
            this.actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            this.actionBar.setDisplayShowTabEnabled(false);
            for (int i = 0; i < this.charts.size(); i++) {
                // Tab i is labelled with chart i's name, so tab positions match pager positions
                // one to one.
                this.actionBar.addTab(this.actionBar.newTab().setText(this.charts.get(i).mName).setTabListener(this.tabListener));
            }
        }
        // A null or empty colour string leaves colorDrawable unset. A non-empty string must be in
        // a form Color.parseColor accepts, otherwise it throws IllegalArgumentException.
        if (backgroundColor != null && !"".equals(backgroundColor))
            colorDrawable = new ColorDrawable(Color.parseColor(backgroundColor));
    }

    private ActionBar.TabListener tabListener = new ActionBar.TabListener() {
        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
            // mViewPager is null before onCreateView injects it and after onDestroyView resets it,
            // so tab taps at those times are ignored.
            if (mViewPager != null) {
                int pos = tab.getPosition();
                mViewPager.setCurrentItem(pos, true);
            }
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

        }
    };

    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String s, View view) {

        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {

        }

        // The action bar background is replaced only while the fragment is visible, so a load that
        // finishes after leaving the screen has no effect.
        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            if (isVisible()) {
                bitmapDrawable = new BitmapDrawable(bitmap);
                final BaseActivity activity = (BaseActivity) getActivity();
                activity.pushActionBarBackground(bitmapDrawable);
            }
        }

        @Override
        public void onLoadingCancelled(String s, View view) {

        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the values come from the arguments; after a restore they come from the
        // bundle written by onSaveInstanceState.
        Bundle arguments = savedInstanceState == null ? getArguments() : savedInstanceState;
        charts = arguments.getParcelableArrayList(ARGUMENT_CHART_LIST);
        groupName = arguments.getString(ARGUMENT_CHART_GROUP_NAME);
        backgroundImage = arguments.getString(ARGUMENT_BACKGROUND_IMAGE);
        backgroundColor = arguments.getString(ARGUMENT_BACKGROUND_COLOR);
        channel = arguments.getInt("channel");
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(ARGUMENT_CHART_LIST, charts);
        outState.putString(ARGUMENT_CHART_GROUP_NAME, groupName);
        outState.putString(ARGUMENT_BACKGROUND_IMAGE, backgroundImage);
        outState.putString(ARGUMENT_BACKGROUND_COLOR, backgroundColor);
        outState.putInt("channel", channel);
    }

    @Override
    public void onStart() {
        super.onStart();
        StatsUtils.pageStartChartDetail();
    }

    @Override
    public void onStop() {
        super.onStop();
        StatsUtils.pageStopChartDetail();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls mViewPager and mEmpty through the view injector, which is what the null check in
        // tabListener relies on.
        ButterKnife.reset(this);
        final BaseActivity activity = (BaseActivity) getActivity();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.common_fragment_container, container, false);
        ButterKnife.inject(this, v);
        int height;
        //有tab, 则使用另一个height
        if (charts.size() > 1) {
            height = EBookUtils.getTitleWithStackedBarHeightFaked(getActivity());
        } else {
            height = EBookUtils.getFakeTitleHeight(getActivity());
        }
        // The pager's top margin is set to the chosen height, which offsets the pages by that
        // amount.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mViewPager.getLayoutParams();
        layoutParams.topMargin = height;
        mViewPager.setLayoutParams(layoutParams);

        // With no charts the empty message is shown, and the pager still gets an adapter whose
        // count is 0.
        if (charts.size() == 0) {
            mEmpty.setVisibility(View.VISIBLE);
        }

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Keeps the latest scroll state so that onPageScrolled can pass it to setTabScrolled
            // together with the offset.
            private int scrollState;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                actionBar.setTabScrolled(position, positionOffset, scrollState);
            }

            @Override
            public void onPageSelected(int position) {
                // Mirrors page swipes back to the tab bar; tabListener handles the reverse
                // direction.
                actionBar.selectTab(actionBar.getTabAt(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }
        });
        // The child fragment manager ties the lifecycle of the detail pages to this fragment.
        final FragmentManager fm = getChildFragmentManager();

        pagerAdapter = new Adapter(fm);
        mViewPager.setAdapter(pagerAdapter);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Enables onCreateOptionsMenu, which adds the search item.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();

        final BaseActivity activity = (BaseActivity) getActivity();
        switch (itemId) {
            case R.id.action_search:
                activity.startSearchActivity(channel);
                break;
            default:
                break;
        }
        // The superclass result is returned even after search has been handled.
        return super.onOptionsItemSelected(item);
    }

    class Adapter extends FragmentPagerAdapter {

        public Adapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            // Builds a new detail page for each position. The chart id, the stacked-bar flag and
            // the group name come from this fragment's state, and the group id comes from its
            // original arguments, defaulting to 0.
            ChartDetailFragment chartDetail = new ChartDetailFragment();
            Bundle data = new Bundle();
            data.putLong("chart_id", (int) charts.get(position).mId);
            data.putBoolean("has_stacked_bar", hasStackedBar);
            data.putString("chart_group_name", groupName);
            data.putLong("chart_group_id", ChartGroupFragment.this.getArguments().getLong("chart_group_id", 0));
            chartDetail.setArguments(data);
            return chartDetail;
        }

        @Override
        public int getCount() {
            // One page per chart, which matches one tab per chart when tabs are shown.
            return charts.size();
        }
    }

    /**
     * Parcelable pair of id and name, so chart lists can be carried in argument and saved-state
     * bundles.
     */
    public static class Chart implements Parcelable {

        public long mId;
        public String mName;

        public Chart(final long id, final String name) {
            mId = id;
            mName = name;
        }

        /**
         * Fields are read in the order writeToParcel writes them, id then name. Changing one order
         * without the other would mix up the values.
         */
        protected Chart(Parcel in) {
            mId = in.readLong();
            mName = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(mId);
            dest.writeString(mName);
        }

        public static final Creator<Chart> CREATOR = new Creator<Chart>() {
            @Override
            public Chart createFromParcel(Parcel in) {
                return new Chart(in);
            }

            @Override
            public Chart[] newArray(int size) {
                return new Chart[size];
            }
        };

        public long getId() {
            return mId;
        }

        public String getName() {
            return mName;
        }
    }
}
