/*
 * Shows a pager of download lists inside a DownloadChapterActivity and keeps the action bar's tabs
 * in step with it. onAttach keeps the activity and its action bar. onCreateView inflates the
 * layout, injects the pager, and wires the page listener and the adapter. onDestroyView releases
 * the injected pager. The adapter has a single page, a DownloadListFragment.
 */
package com.meizu.media.ebook.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import flyme.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.meizu.media.ebook.DownloadChapterActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.adapter.FragmentPagerAdapter;
import com.meizu.media.ebook.common.fragment.BaseFragment;

public class DownloadFragment extends BaseFragment {

    @InjectView(R.id.pager)
    ViewPager mViewPager;
    private DownloadChapterActivity activity;
    private FragmentPagerAdapter pagerAdapter;

    ActionBar actionBar;

    public DownloadFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a DownloadChapterActivity; any other activity throws ClassCastException
        // here.
        this.activity = (DownloadChapterActivity)activity;
        actionBar = this.activity.getSupportActionBar();
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(false); //关闭此fragment的action
        mViewPager.setCurrentItem(0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_download, container, false);
        ButterKnife.inject(this, v);
        mViewPager.setOnPageChangeListener(new PageChangeListener());
        FragmentManager fragmentManager = getChildFragmentManager();
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        pagerAdapter = new Adapter(fragmentManager);
        mViewPager.setAdapter(pagerAdapter);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls mViewPager so the fragment holds no reference to the destroyed view.
        ButterKnife.reset(this);
    }

    @Override
    public void setupActionBar(ActionBar actionBar) {
        this.actionBar = activity.getSupportActionBar();
    }

    /**
     * Passes pager scroll progress and page selection on to the action bar's tabs. The scroll
     * state is cached because onPageScrolled does not receive it.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {

        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (actionBar != null) {
                actionBar.setTabScrolled(position, positionOffset, scrollState);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (actionBar != null) {
                actionBar.selectTab(actionBar.getTabAt(position));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }
    }

    class Adapter extends FragmentPagerAdapter {

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = null;
            // Only position 0 yields a fragment; getCount returns 1, so no other position is
            // requested.
            switch (position) {
                case 0:
                    f = new DownloadListFragment();
            }
            return f;
        }

        @Override
        public int getCount() {
            return 1;
        }
    }
}
