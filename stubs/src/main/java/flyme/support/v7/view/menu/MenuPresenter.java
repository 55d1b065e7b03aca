// Stand-in for the Flyme MenuPresenter: only its Callback, which the toolbar's menu reports to.
package flyme.support.v7.view.menu;

public interface MenuPresenter {
    interface Callback {
        void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing);

        boolean onOpenSubMenu(MenuBuilder subMenu);
    }
}
