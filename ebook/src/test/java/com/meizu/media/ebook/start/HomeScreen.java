/*
 * Finds the home screen's parts by resource name: the main fragment in the container, the pager
 * inside it, and the page fragment now shown, which holds the bookshelf list and its empty view.
 * Each lookup runs afresh on every call, so it follows the screen as the user pages.
 */
package com.meizu.media.ebook.start;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Looks at the home screen the way a user sees it: its pager, the page shown, the bookshelf list.
 */
final class HomeScreen {
    final Activity activity;

    HomeScreen(Activity activity) {
        this.activity = activity;
    }

    int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    Fragment main() {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(id("container"));
    }

    ViewPager pager() {
        return (ViewPager) main().getView().findViewById(id("viewpager"));
    }

    /** The page fragment the pager shows now. */
    Fragment page() {
        // Only visible fragments with a view count. The method returns null if none matches, and
        // then shelfList and shelfEmptyView throw.
        int position = pager().getCurrentItem();
        for (Fragment child : main().getChildFragmentManager().getFragments()) {
            if (child != null && child.getView() != null && child.getUserVisibleHint()
                    && pager().getAdapter() != null && isPageAt(child, position)) {
                return child;
            }
        }
        return null;
    }

    private boolean isPageAt(Fragment child, int position) {
        String tag = child.getTag();
        // The tag FragmentPagerAdapter gives a page ends with ":" and that page's item id, which
        // ties the fragment to this position.
        return tag != null && tag.startsWith("android:switcher:")
                && tag.endsWith(":" + ((android.support.v4.app.FragmentPagerAdapter) pager().getAdapter()).getItemId(position));
    }

    RecyclerView shelfList() {
        return (RecyclerView) page().getView().findViewById(android.R.id.list);
    }

    View shelfEmptyView() {
        return page().getView().findViewById(android.R.id.empty);
    }
}
