/*
 * Context wrapper that makes code running against it see a plugin's resources, assets, theme,
 * application, application info and class loader. While no PluginInfo is set, it falls back to the
 * base context, and the package name always comes from the base context. The two-argument
 * constructor also syncs the plugin resources with the base configuration. The one-argument form
 * starts empty and is completed later through setPluginInfo.
 */
package com.meizu.dynamic;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;

public class PluginContext extends ContextWrapper {

    private PluginInfo pluginInfo;
    private LayoutInflater layoutInflater;

    PluginContext(Context base, PluginInfo pluginInfo) {
        super(base);

        this.pluginInfo = pluginInfo;

        // init the resource
        Resources resource = base.getResources();
        Configuration configuration = resource.getConfiguration();
        DisplayMetrics displayMetrics = resource.getDisplayMetrics();
        // Copying the base configuration and display metrics makes plugin resources resolve locale
        // and density qualifiers the same way the host does. This updates the Resources object
        // that is shared through PluginInfo.
        this.pluginInfo.getResources().updateConfiguration(configuration, displayMetrics);
    }

    /**
     * Until setPluginInfo runs, every override below returns the base context's value.
     */
    PluginContext(Context base) {
        super(base);
    }

    void setPluginInfo(PluginInfo pluginInfo) {
        this.pluginInfo = pluginInfo;
    }

    @Override
    public Object getSystemService(String name) {
        if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
            // Created once and cached, so later lookups return the same inflater; inflating
            // through the base inflater would use host resources.
            if (layoutInflater == null) {
                // clone the inflater so that it inflates with this context
                layoutInflater = LayoutInflater.from(getBaseContext()).cloneInContext(this);
            }
            return layoutInflater;
        }
        return super.getSystemService(name);
    }

    @Override
    public Resources getResources() {
        return null == pluginInfo ? super.getResources() : pluginInfo.getResources();
    }

    @Override
    public AssetManager getAssets() {
        return null == pluginInfo ? super.getAssets() : pluginInfo.getAssetManager();
    }

    @Override
    public Resources.Theme getTheme() {
        return null == pluginInfo ? super.getTheme() : pluginInfo.getTheme();
    }

    @Override
    public Context getApplicationContext() {
        // The application context becomes the plugin's Application, not the host's.
        return null == pluginInfo ? super.getApplicationContext() : pluginInfo.getApplication();
    }

    @Override
    public ApplicationInfo getApplicationInfo() {
        return null == pluginInfo ? super.getApplicationInfo() : pluginInfo.getApplicationInfo();
    }

    @Override
    public String getPackageName() {
        // NOTE: do not use the plugin package name here
        return super.getPackageName();
    }

    @Override
    public ClassLoader getClassLoader() {
        return null == pluginInfo ? super.getClassLoader() : pluginInfo.getClassLoader();
    }
}
