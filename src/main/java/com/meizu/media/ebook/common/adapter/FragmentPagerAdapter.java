package com.meizu.media.ebook.common.adapter;

import android.support.v4.app.FragmentManager;

/**
 * The pager adapter the app's tab screens share: one fragment per page, kept by the fragment
 * manager once made (the support library's FragmentPagerAdapter does the work).
 */
public abstract class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    public FragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /** The tag under which the page of this id is kept: the support library's own tag form. */
    protected String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }
}
