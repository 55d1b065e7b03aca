/*
 * Holds the loaded pieces of one plugin APK as final fields set once in the constructor. The asset
 * manager is taken from the given resources and is null when no resources are passed.
 */
package com.meizu.media.ebook.dxplugin;

import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import dalvik.system.DexClassLoader;

/**
 * A loaded plugin APK: its code, its resources and what its manifest says.
 */
public class PluginBean {
    public final String path;
    public final DexClassLoader classLoader;
    public final Resources resources;
    public final AssetManager assetManager;
    public final PackageInfo packageInfo;

    public PluginBean(String path, DexClassLoader classLoader, Resources resources, PackageInfo packageInfo) {
        this.path = path;
        this.classLoader = classLoader;
        this.resources = resources;
        this.assetManager = resources == null ? null : resources.getAssets();
        this.packageInfo = packageInfo;
    }
}
