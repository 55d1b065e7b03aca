/*
 * Loads a plugin package's class loader, assets and resources through PluginManager, then hands
 * out objects and asset streams from it. doInit must run first: until it stores the PluginBean,
 * every accessor returns null. Proxy objects are created by reflection through the plugin's class
 * loader and cached after the first non-null result.
 */
package com.meizu.media.ebook.dxplugin;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.meizu.media.ebook.ebooklibrary.IReaderManager;
import com.meizu.media.ebook.ebooklibrary.IReaderPlayerControl;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;

public class PluginInitializer {

    private Context context;
    private static volatile PluginInitializer instance;
    private PluginBean pluginBean;
    private IReaderPlayerControl readerPlayerControl;
    private IReaderManager readerManager;


    public PluginInitializer(Context context) {
        this.context = context;
    }

    /**
     * Only the first caller's context is kept; later contexts are ignored. The public constructor
     * still allows separate instances outside this singleton.
     */
    public static PluginInitializer getInstance(Context context) {
        if (instance == null) {
            synchronized (PluginInitializer.class) {
                if (instance == null) {
                    instance = new PluginInitializer(context);
                }
            }
        }
        return instance;
    }

    public void doInit(String pkgName) {
        loadPluginBean(pkgName);
    }

    /**
     * Fetches the bean once; a later call with a different package name keeps the first bean.
     */
    private void loadPluginBean(String pkgName) {
        if (pluginBean == null) {
            pluginBean = PluginManager.getInstance(context).getPluginBean(pkgName);
        }
    }

    /**
     * Has the same effect as calling getIReaderManager and discarding the result.
     */
    public void initSetting() {
        if (readerManager == null) {
            readerManager = getIReaderManager();
        }
    }

    /**
     * Appends name to PluginConstants.EXTRA_PACKAGE (callers pass names starting with a dot) and
     * calls the class's public no-argument constructor. Any failure, from a missing class to a
     * throwing constructor, is printed and yields null.
     */
    public Object getPluginInstance(String name) {
        Object target = null;
        try {
            ClassLoader loader = getClassLoader(PluginConstants.EXTRA_PACKAGE);
            if (loader != null) {
                Class<?> mClass = loader.loadClass(PluginConstants.EXTRA_PACKAGE + name);
                Constructor<?> mConstructor = mClass.getConstructor();
                target = mConstructor.newInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return target;
    }

    public IReaderPlayerControl getIReaderPlayerControl() {
        if (readerPlayerControl == null) {
            // The cast sits outside getPluginInstance's catch, so a loaded class of another type
            // throws ClassCastException here; a null result is not cached and is tried again on
            // the next call.
            readerPlayerControl = (IReaderPlayerControl) getPluginInstance(".ReaderPlayControlProxy");
        }
        return readerPlayerControl;
    }

    public IReaderManager getIReaderManager() {
        if (readerManager == null) {
            readerManager = (IReaderManager) getPluginInstance(".ReaderMangerProxy");
        }
        return readerManager;
    }

    /**
     * Returns null if the bean isn't loaded or the asset can't be opened; the caller owns the
     * returned stream and must close it. The three asset methods below follow the same pattern.
     */
    public InputStream getLuaInput() {
        InputStream in = null;
        try {
            AssetManager am = getAssets();
            if (am != null) {
                in = am.open("aes.lua");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return in;
    }

    public InputStream getApkInput() {
        InputStream in = null;
        try {
            AssetManager am = getAssets();
            if (am != null) {
                in = am.open("PlayerUIApk.apk");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return in;
    }

    public InputStream getWaterMarkInput() {
        InputStream in = null;
        try {
            AssetManager am = getAssets();
            if (am != null) {
                in = am.open("play_water_mark.png");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return in;
    }

    public InputStream getSendInput() {
        InputStream in = null;
        try {
            AssetManager am = getAssets();
            if (am != null) {
                in = am.open("send_mark.png");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return in;
    }

    /**
     * The argument is ignored: the bean's class loader is returned whatever package is named.
     */
    public ClassLoader getClassLoader(String readerPkgName) {
        return pluginBean == null ? null : pluginBean.classLoader;
    }

    public AssetManager getAssets() {
        return pluginBean == null ? null : pluginBean.assetManager;
    }

    public Resources getResources() {
        return pluginBean == null ? null : pluginBean.resources;
    }


}
