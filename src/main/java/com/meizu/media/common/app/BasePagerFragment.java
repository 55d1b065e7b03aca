/*
 * Hosts a ViewPager and keeps it in step with the tabs of a custom title view. Tab taps move the
 * pager through setPageSelection, and pager scrolls and settles are passed back to the title view.
 * Each page selection goes to three places in turn: the subclass hook, the listeners registered
 * here (child fragments can register through the static helpers), and the PagerResultReceiver
 * entries of the shared broadcaster.
 */
package com.meizu.media.common.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.media.common.utils.ActionBarUtils;
import com.meizu.media.common.utils.ResultNotifyHelper.ResultBroadCaster;
import com.meizu.media.common.utils.ResultNotifyHelper.ResultReceiver;
import com.meizu.media.common.widget.CustomTitleView;
import com.meizu.media.common2.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePagerFragment extends Fragment {
    protected ViewPager mViewPager;
    protected PagerAdapter mPagerAdapter;
    protected View mFragmentView;


    /**
     * Pages reach this through getResultBroadCaster; on page selection, only its receivers that
     * are PagerResultReceiver instances are told the new position.
     */
    ResultBroadCaster resultBroadCaster = new ResultBroadCaster();
    public ResultBroadCaster getResultBroadCaster(){
        return resultBroadCaster;
    }

    protected abstract void setupActionBar();

    protected abstract PagerAdapter createPagerAdapter();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        FragmentUtils.tryCloseSlidingMenu(this);
        super.onActivityCreated(savedInstanceState);
        setupActionBar();
        setupTabChangedListener();
        // Relies on onCreateView having already assigned mViewPager, since it is used here without
        // a null check.
        mViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.media_pager_margin));
        mViewPager.setPageMarginDrawable(R.drawable.media_pager_margin);
        // The adapter is created only once and is kept across view recreation, because
        // onDestroyView only detaches it; a recreated pager gets the same instance.
        if (mPagerAdapter == null) {
            mPagerAdapter = createPagerAdapter();
        }
        // Keeps up to three pages on each side of the current one alive, so at most seven pages
        // are held at once.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            public void onPageSelected(int position) {
                handleTabChanged(position);
                if ( pageSelectedListeners != null){
                    for( OnPageSelectedListener listener : pageSelectedListeners){
                        listener.onPageSelected(position);
                    }
                }
                for (ResultReceiver receiver : resultBroadCaster.getReceivers()) {
                    if (receiver instanceof PagerResultReceiver) {
                        ((PagerResultReceiver) receiver).onPageSelected(position);
                    }
                }
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // A zero pixel offset means the pager rests exactly on a page, so that tab is
                // selected outright. Otherwise the fraction drives the tab indicator; for example,
                // position 1 with offset 0.25 is a quarter of the way from page 1 to page 2.
                if (positionOffsetPixels == 0) {
                    setTabSelection(position);
                } else {
                    handleTabScrolled(position, positionOffset);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view is reused only while it is detached. If it is null or still has a
        // parent, a fresh layout is inflated and mViewPager is bound again to its pager.
        if (mFragmentView == null || mFragmentView.getParent() != null) {
            mFragmentView = inflater.inflate(R.layout.media_pager_view, container, false);
            mViewPager = (ViewPager) mFragmentView.findViewById(R.id.media_pager);
        }
        return mFragmentView;
    }

    @Override
    public void onDestroyView() {
        // Detaches the adapter before the view goes away; the adapter itself stays in
        // mPagerAdapter for reuse.
        mViewPager.setAdapter(null);
        super.onDestroyView();
    }

    /**
     * Does nothing when the activity has no custom title view; otherwise a tab tap closes the
     * sliding menu and scrolls the pager smoothly to that page.
     */
    protected void setupTabChangedListener() {
        CustomTitleView customTitleView = ActionBarUtils.getTitleView(getActivity());
        if (customTitleView != null) {
            customTitleView.setTabChangedListener(new CustomTitleView.OnTabChangedListener() {
                public void onTabSelected(int position) {
                    FragmentUtils.tryCloseSlidingMenu(BasePagerFragment.this);
                    setPageSelection(position);
                }
            });
        }
    }

    protected void handleTabChanged(int position) {
    }

    protected void handleTabScrolled(int position, float positionOffset) {
        CustomTitleView customTitleView = ActionBarUtils.getTitleView(getActivity());
        if (customTitleView != null) {
            customTitleView.onTabScroll(position, positionOffset);
        }
    }

    public void setPageSelection(int position) {
        setPageSelection(position, true);
    }

    /**
     * With smoothScroll false the pager jumps without animation; the one-argument form always
     * animates.
     */
    public void setPageSelection(int position, boolean smoothScroll) {
        mViewPager.setCurrentItem(position, smoothScroll);
    }

    protected void setTabSelection(int position) {
        CustomTitleView customTitleView = ActionBarUtils.getTitleView(getActivity());
        if (customTitleView != null) {
            customTitleView.setTabSelection(position);
        }
    }

    /**
     *  ViewPager切换页面的监听器
     */
    public interface OnPageSelectedListener {
        void onPageSelected(int position);
    }

    /**
     * Created lazily on the first add, so it stays null until a listener is registered; page
     * selection checks for that.
     */
    List<OnPageSelectedListener> pageSelectedListeners;

    /**
     * Null listeners are ignored, and a listener equal to one already present is not added twice.
     */
    public void addOnPageSelectedListener(OnPageSelectedListener listener) {
        if (listener != null) {
            if (pageSelectedListeners == null) {
                pageSelectedListeners = new ArrayList<BasePagerFragment.OnPageSelectedListener>();
            }
            if (!pageSelectedListeners.contains(listener)) {
                pageSelectedListeners.add(listener);
            }
        }
    }

    public void removeOnPageSelectedListener(OnPageSelectedListener listener) {
        if (listener != null && pageSelectedListeners != null) {
            pageSelectedListeners.remove(listener);
        }
    }

    /**
     * Registers on the fragment's direct parent only, and returns false without registering when
     * that parent is not a BasePagerFragment.
     */
    public static boolean addOnPageSelectedListener(Fragment fragment,
            OnPageSelectedListener listener) {
        Fragment parent = fragment.getParentFragment();
        if (parent != null && parent instanceof BasePagerFragment) {
            ((BasePagerFragment) parent).addOnPageSelectedListener(listener);
            return true;
        }
        return false;
    }

    public static void removeOnPageSelectedListener(Fragment fragment,
            OnPageSelectedListener listener) {
        Fragment parent = fragment.getParentFragment();
        if (parent != null && parent instanceof BasePagerFragment) {
            ((BasePagerFragment) parent).removeOnPageSelectedListener(listener);
        }
    }
}
