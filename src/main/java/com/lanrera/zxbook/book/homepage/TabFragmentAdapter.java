package com.lanrera.zxbook.book.homepage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

/**
 * Pager adapter of page tabs whose getItem answers the page already shown at a position, so
 * callers can read that page's state.
 */
public class TabFragmentAdapter extends FragmentPagerItemAdapter {

    public TabFragmentAdapter(FragmentManager fm, FragmentPagerItems pages) {
        super(fm, pages);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment page = getPage(position);
        return page != null ? page : super.getItem(position);
    }
}
