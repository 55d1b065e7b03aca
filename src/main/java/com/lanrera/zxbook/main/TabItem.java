package com.lanrera.zxbook.main;

import com.lanrera.zxbook.base.arch.BaseFragment;

/**
 * One bottom tab of the main screen: its title and icon, the fragment it shows (added under tag),
 * the stat event of a click, and its view.
 */
public class TabItem {
    public final String title;
    public final int iconRes;
    public final BaseFragment fragment;
    public final String clickEvent;
    public final String tag;
    /**
     * False for the welfare tab, whose view also shows a red point.
     */
    public final boolean plain;
    public final TabView tabView;

    public TabItem(String title, int iconRes, BaseFragment fragment, String clickEvent, String tag, boolean plain, TabView tabView) {
        this.title = title;
        this.iconRes = iconRes;
        this.fragment = fragment;
        this.clickEvent = clickEvent;
        this.tag = tag;
        this.plain = plain;
        this.tabView = tabView;
    }
}
