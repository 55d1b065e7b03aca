package com.lanrera.android.hybrid.support.theme;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

import com.lanrera.android.hybrid.support.theme.actionbar.FrameworkActionBarWrapper;
import com.lanrera.android.hybrid.support.theme.actionbar.IActionBar;
import com.lanrera.android.hybrid.support.theme.actionbar.SupportActionBarWrapper;

/**
 * Finds the action bar a web page drives: the one a host screen provides (a screen with its own
 * title view sets a provider while it shows), else the activity's support or framework action bar.
 */
public final class ThemeSupport {
    public interface IActionBarProvider {
        IActionBar provide(Activity activity);
    }

    private static IActionBarProvider provider;

    private ThemeSupport() {
    }

    public static void setActionBarProvider(IActionBarProvider actionBarProvider) {
        provider = actionBarProvider;
    }

    public static void removeActionBarProvider() {
        provider = null;
    }

    public static IActionBar getActionBarFromActivity(Activity activity) {
        if (provider != null) {
            IActionBar actionBar = provider.provide(activity);
            if (actionBar != null) {
                return actionBar;
            }
        }
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            return new SupportActionBarWrapper(((AppCompatActivity) activity).getSupportActionBar());
        }
        if (activity != null && activity.getActionBar() != null) {
            return new FrameworkActionBarWrapper(activity.getActionBar());
        }
        return null;
    }
}
