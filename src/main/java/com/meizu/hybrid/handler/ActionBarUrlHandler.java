/*
 * Lets web code show, hide, title and colour the hosting activity's action bar. setActivity must
 * run first. It takes the support action bar when the activity is an AppCompatActivity and the
 * framework bar otherwise, so at most one of the two fields is set, and it caches the window's
 * content view. Each method then changes whichever bar exists, so calls on an activity without an
 * action bar change no bar.
 */
package com.meizu.hybrid.handler;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.meizu.compaign.hybrid.handler.base.BaseUrlHandler;
import com.meizu.compaign.hybrid.method.HandlerMethod;
import com.meizu.compaign.hybrid.method.Parameter;

public class ActionBarUrlHandler extends BaseUrlHandler {

    private android.app.ActionBar frameworkActionBar;
    private View contentView;

    /**
     * Besides the bar, this turns fitsSystemWindows on the content view cached by setActivity on
     * when showing and off when hiding.
     */
    @HandlerMethod
    public void showActionBar(@Parameter("show") boolean show) {

        if (show) {
            if (frameworkActionBar != null)
                frameworkActionBar.show();
            if (supportActionBar != null)
                supportActionBar.show();
            contentView.setFitsSystemWindows(true);
        } else {
            if (frameworkActionBar != null)
                frameworkActionBar.hide();
            if (supportActionBar != null)
                supportActionBar.hide();
            contentView.setFitsSystemWindows(false);
        }

    }

    @HandlerMethod
    public void setActionBarTitle(@Parameter("title") String title) {
        if (frameworkActionBar != null)
            frameworkActionBar.setTitle(title);
        if (supportActionBar != null)
            supportActionBar.setTitle(title);
    }

    @HandlerMethod
    public void setActionBarSubTitle(@Parameter("subTitle") String subTitle) {
        if (frameworkActionBar != null)
            frameworkActionBar.setSubtitle(subTitle);
        if (supportActionBar != null)
            supportActionBar.setSubtitle(subTitle);
    }

    /**
     * bgColor is a packed ARGB int used as-is; for example 0xFF0000FF is opaque blue.
     */
    @HandlerMethod
    public void setActionBarColor(@Parameter("color") int bgColor) {
        if (frameworkActionBar != null) {
            frameworkActionBar.setBackgroundDrawable(new ColorDrawable(bgColor));
        }
        if (supportActionBar != null) {
            supportActionBar.setBackgroundDrawable(new ColorDrawable(bgColor));
        }
    }

    /**
     * Set only when the host is an AppCompatActivity; other hosts use frameworkActionBar.
     */
    private ActionBar supportActionBar;

    @Override
    public void setActivity(Activity activity) {
        super.setActivity(activity);
        if (mActivity instanceof AppCompatActivity) {
            supportActionBar = ((AppCompatActivity) mActivity).getSupportActionBar();
        } else {
            frameworkActionBar = mActivity.getActionBar();
        }

        // Caches the android.R.id.content view, which holds the activity's layout, for
        // showActionBar.
        View windowDecorView = mActivity.getWindow().getDecorView();
        if (windowDecorView != null) {
            contentView = windowDecorView.findViewById(android.R.id.content);
        }
    }
}
