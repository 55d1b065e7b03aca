package com.ogaclejapan.smarttablayout.utils.v4;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Stand-in for the SmartTabLayout utils (not served): one page, a title and the fragment class to
 * create with its arguments.
 */
public class FragmentPagerItem {
    private final CharSequence title;
    private final Class<? extends Fragment> clazz;
    private final Bundle args;

    private FragmentPagerItem(CharSequence title, Class<? extends Fragment> clazz, Bundle args) {
        this.title = title;
        this.clazz = clazz;
        this.args = args;
    }

    public static FragmentPagerItem of(CharSequence title, Class<? extends Fragment> clazz, Bundle args) {
        return new FragmentPagerItem(title, clazz, args);
    }

    public CharSequence getTitle() {
        return title;
    }

    public Fragment instantiate(Context context, int position) {
        return Fragment.instantiate(context, clazz.getName(), args);
    }
}
