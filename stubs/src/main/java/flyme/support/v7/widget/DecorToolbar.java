// Stand-in for the Flyme DecorToolbar: gives access to the toolbar that draws the support action bar.
package flyme.support.v7.widget;

import android.view.Menu;
import android.view.ViewGroup;

import flyme.support.v7.view.menu.MenuPresenter;

public class DecorToolbar {
    private final android.support.v7.widget.Toolbar mToolbar;

    public DecorToolbar(android.support.v7.widget.Toolbar toolbar) {
        mToolbar = toolbar;
    }

    public ViewGroup getViewGroup() {
        return mToolbar;
    }

    /** The options menu is already the toolbar's; this hands the caller's sub-menu callback to it. */
    public void setMenu(Menu menu, final MenuPresenter.Callback callback) {
        mToolbar.setMenuCallbacks(new android.support.v7.view.menu.MenuPresenter.Callback() {
            @Override
            public void onCloseMenu(android.support.v7.view.menu.MenuBuilder m, boolean allMenusAreClosing) {
                callback.onCloseMenu(null, allMenusAreClosing);
            }

            @Override
            public boolean onOpenSubMenu(android.support.v7.view.menu.MenuBuilder subMenu) {
                return callback.onOpenSubMenu(null);
            }
        }, null);
    }
}
