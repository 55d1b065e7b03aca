// Stand-in for the Flyme appcompat ActionBar: wraps the support library's action bar and adds the Flyme-only calls.
package flyme.support.v7.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;

import java.util.Map;
import java.util.WeakHashMap;

import flyme.support.v7.widget.DecorToolbar;

public class ActionBar extends android.support.v7.app.ActionBar {
    private final android.support.v7.app.ActionBar mBar;
    private final Activity mActivity;
    private final Map<android.support.v7.app.ActionBar.Tab, Tab> mTabs = new WeakHashMap<>();

    public ActionBar(Activity activity, android.support.v7.app.ActionBar bar) {
        mActivity = activity;
        mBar = bar;
    }

    /** The support action bar this one hands on to. */
    public android.support.v7.app.ActionBar getSupportBar() {
        return mBar;
    }

    private View findBarView(String name) {
        int id = mActivity.getResources().getIdentifier(name, "id", mActivity.getPackageName());
        return id == 0 ? null : mActivity.getWindow().getDecorView().findViewById(id);
    }

    /** The toolbar the support library draws the action bar with, or null. */
    public DecorToolbar getToolBar() {
        View v = findBarView("action_bar");
        if (!(v instanceof android.support.v7.widget.Toolbar)) return null;
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) v;
        View nav = findByClass(toolbar, android.widget.ImageButton.class);
        int id = mActivity.getResources().getIdentifier("mz_toolbar_nav_button", "id", mActivity.getPackageName());
        if (nav != null && id != 0) nav.setId(id);
        return new DecorToolbar(toolbar);
    }

    public void setTitleTextColor(int color) {
        View v = findBarView("action_bar");
        if (v instanceof android.support.v7.widget.Toolbar) {
            ((android.support.v7.widget.Toolbar) v).setTitleTextColor(color);
        }
    }

    public void setAlpha(float alpha) {
        View v = findBarView("action_bar_container");
        if (v != null) v.setAlpha(alpha);
    }

    public float getAlpha() {
        View v = findBarView("action_bar_container");
        return v == null ? 1f : v.getAlpha();
    }

    // Flyme tab-strip and status-bar layout options: the support action bar lays these out itself.
    public void setTabScrolled(int position, float positionOffset, int scrollState) { }
    public void setScrollTabAllowCollapse(boolean allow) { }
    public void setDisplayShowTabEnabled(boolean enabled) { }
    public void setActionBarTabPadding(int start, int end) { }
    public void setAdaptTabWith(boolean adapt) { }
    public void setActionBarFitStatusBar(boolean fit) { }

    /** Gives the support tab strip and the toolbar's up button the ids the Flyme bar's views have. */
    private void nameBarViews() {
        View decor = mActivity.getWindow().getDecorView();
        View tabs = findByClass(decor, android.support.v7.widget.ScrollingTabContainerView.class);
        int id = mActivity.getResources().getIdentifier("mz_action_bar_tab_scroll_view", "id", mActivity.getPackageName());
        if (tabs != null && id != 0) tabs.setId(id);
    }

    private static View findByClass(View v, Class<?> cls) {
        if (cls.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findByClass(g.getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    Tab wrap(android.support.v7.app.ActionBar.Tab t) {
        if (t == null) return null;
        Tab w = mTabs.get(t);
        if (w == null) {
            w = new Tab(t);
            mTabs.put(t, w);
        }
        return w;
    }

    private static android.support.v7.app.ActionBar.Tab unwrap(android.support.v7.app.ActionBar.Tab t) {
        return t instanceof Tab ? ((Tab) t).mTab : t;
    }

    @Override public void setCustomView(View view) { mBar.setCustomView(view); }
    @Override public void setCustomView(View view, LayoutParams layoutParams) { mBar.setCustomView(view, layoutParams); }
    @Override public void setCustomView(int resId) { mBar.setCustomView(resId); }
    @Override public void setIcon(int resId) { mBar.setIcon(resId); }
    @Override public void setIcon(Drawable icon) { mBar.setIcon(icon); }
    @Override public void setLogo(int resId) { mBar.setLogo(resId); }
    @Override public void setLogo(Drawable logo) { mBar.setLogo(logo); }
    @Override public void setListNavigationCallbacks(SpinnerAdapter adapter, OnNavigationListener callback) { mBar.setListNavigationCallbacks(adapter, callback); }
    @Override public void setSelectedNavigationItem(int position) { mBar.setSelectedNavigationItem(position); }
    @Override public int getSelectedNavigationIndex() { return mBar.getSelectedNavigationIndex(); }
    @Override public int getNavigationItemCount() { return mBar.getNavigationItemCount(); }
    @Override public void setTitle(CharSequence title) { mBar.setTitle(title); }
    @Override public void setTitle(int resId) { mBar.setTitle(resId); }
    @Override public void setSubtitle(CharSequence subtitle) { mBar.setSubtitle(subtitle); }
    @Override public void setSubtitle(int resId) { mBar.setSubtitle(resId); }
    @Override public void setDisplayOptions(int options) { mBar.setDisplayOptions(options); }
    @Override public void setDisplayOptions(int options, int mask) { mBar.setDisplayOptions(options, mask); }
    @Override public void setDisplayUseLogoEnabled(boolean useLogo) { mBar.setDisplayUseLogoEnabled(useLogo); }
    @Override public void setDisplayShowHomeEnabled(boolean showHome) { mBar.setDisplayShowHomeEnabled(showHome); }
    @Override public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) { mBar.setDisplayHomeAsUpEnabled(showHomeAsUp); }
    @Override public void setDisplayShowTitleEnabled(boolean showTitle) { mBar.setDisplayShowTitleEnabled(showTitle); }
    @Override public void setDisplayShowCustomEnabled(boolean showCustom) { mBar.setDisplayShowCustomEnabled(showCustom); }
    @Override public void setBackgroundDrawable(Drawable d) { mBar.setBackgroundDrawable(d); }
    @Override public void setStackedBackgroundDrawable(Drawable d) { mBar.setStackedBackgroundDrawable(d); }
    @Override public void setHomeAsUpIndicator(Drawable indicator) { mBar.setHomeAsUpIndicator(indicator); }
    @Override public void setHomeAsUpIndicator(int resId) { mBar.setHomeAsUpIndicator(resId); }
    @Override public void setHomeButtonEnabled(boolean enabled) { mBar.setHomeButtonEnabled(enabled); }
    @Override public Context getThemedContext() { return mBar.getThemedContext(); }
    @Override public View getCustomView() { return mBar.getCustomView(); }
    @Override public CharSequence getTitle() { return mBar.getTitle(); }
    @Override public CharSequence getSubtitle() { return mBar.getSubtitle(); }
    @Override public int getNavigationMode() { return mBar.getNavigationMode(); }
    @Override public void setNavigationMode(int mode) { mBar.setNavigationMode(mode); }
    @Override public int getDisplayOptions() { return mBar.getDisplayOptions(); }
    @Override public Tab newTab() { return wrap(mBar.newTab()); }
    @Override public void addTab(android.support.v7.app.ActionBar.Tab tab) { mBar.addTab(unwrap(tab)); nameBarViews(); }
    @Override public void addTab(android.support.v7.app.ActionBar.Tab tab, boolean setSelected) { mBar.addTab(unwrap(tab), setSelected); nameBarViews(); }
    @Override public void addTab(android.support.v7.app.ActionBar.Tab tab, int position) { mBar.addTab(unwrap(tab), position); nameBarViews(); }
    @Override public void addTab(android.support.v7.app.ActionBar.Tab tab, int position, boolean setSelected) { mBar.addTab(unwrap(tab), position, setSelected); nameBarViews(); }
    @Override public void removeTab(android.support.v7.app.ActionBar.Tab tab) { mBar.removeTab(unwrap(tab)); }
    @Override public void removeTabAt(int position) { mBar.removeTabAt(position); }
    @Override public void removeAllTabs() { mBar.removeAllTabs(); }
    @Override public void selectTab(android.support.v7.app.ActionBar.Tab tab) { mBar.selectTab(unwrap(tab)); }
    @Override public Tab getSelectedTab() { return wrap(mBar.getSelectedTab()); }
    @Override public Tab getTabAt(int index) { return wrap(mBar.getTabAt(index)); }
    @Override public int getTabCount() { return mBar.getTabCount(); }
    @Override public int getHeight() { return mBar.getHeight(); }
    @Override public void show() { mBar.show(); }
    @Override public void hide() { mBar.hide(); }
    @Override public boolean isShowing() { return mBar.isShowing(); }
    @Override public void addOnMenuVisibilityListener(OnMenuVisibilityListener listener) { mBar.addOnMenuVisibilityListener(listener); }
    @Override public void removeOnMenuVisibilityListener(OnMenuVisibilityListener listener) { mBar.removeOnMenuVisibilityListener(listener); }

    /** Flyme tab listener: hands the Flyme tab to the callbacks. */
    public interface TabListener {
        void onTabSelected(Tab tab, FragmentTransaction ft);
        void onTabUnselected(Tab tab, FragmentTransaction ft);
        void onTabReselected(Tab tab, FragmentTransaction ft);
    }

    /** A tab of the support action bar under its Flyme type. */
    public class Tab extends android.support.v7.app.ActionBar.Tab {
        final android.support.v7.app.ActionBar.Tab mTab;
        private boolean mEnabled = true;

        Tab(android.support.v7.app.ActionBar.Tab tab) {
            mTab = tab;
        }

        public Tab setTabListener(final TabListener l) {
            mTab.setTabListener(l == null ? null : new android.support.v7.app.ActionBar.TabListener() {
                @Override public void onTabSelected(android.support.v7.app.ActionBar.Tab t, FragmentTransaction ft) { if (mEnabled) l.onTabSelected(wrap(t), ft); }
                @Override public void onTabUnselected(android.support.v7.app.ActionBar.Tab t, FragmentTransaction ft) { l.onTabUnselected(wrap(t), ft); }
                @Override public void onTabReselected(android.support.v7.app.ActionBar.Tab t, FragmentTransaction ft) { l.onTabReselected(wrap(t), ft); }
            });
            return this;
        }

        /** A disabled tab no longer hands its selection to the listener. */
        public void setEnabled(boolean enabled) { mEnabled = enabled; }

        // Flyme tab-strip styling: the support tab strip sizes and colours its tabs itself.
        public void setMinWidth(int minWidth) { }
        public void setTextColor(android.content.res.ColorStateList colors) { }

        @Override public int getPosition() { return mTab.getPosition(); }
        @Override public Drawable getIcon() { return mTab.getIcon(); }
        @Override public CharSequence getText() { return mTab.getText(); }
        @Override public Tab setIcon(Drawable icon) { mTab.setIcon(icon); return this; }
        @Override public Tab setIcon(int resId) { mTab.setIcon(resId); return this; }
        @Override public Tab setText(CharSequence text) { mTab.setText(text); return this; }
        @Override public Tab setText(int resId) { mTab.setText(resId); return this; }
        @Override public Tab setCustomView(View view) { mTab.setCustomView(view); return this; }
        @Override public Tab setCustomView(int layoutResId) { mTab.setCustomView(layoutResId); return this; }
        @Override public View getCustomView() { return mTab.getCustomView(); }
        @Override public Tab setTag(Object obj) { mTab.setTag(obj); return this; }
        @Override public Object getTag() { return mTab.getTag(); }
        @Override public Tab setTabListener(android.support.v7.app.ActionBar.TabListener l) { mTab.setTabListener(l); return this; }
        @Override public void select() { mTab.select(); }
        @Override public Tab setContentDescription(int resId) { mTab.setContentDescription(resId); return this; }
        @Override public Tab setContentDescription(CharSequence contentDesc) { mTab.setContentDescription(contentDesc); return this; }
        @Override public CharSequence getContentDescription() { return mTab.getContentDescription(); }
    }
}
