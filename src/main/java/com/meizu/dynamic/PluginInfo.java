/*
 * Loads an APK file as a plugin and keeps what is needed to run it: parsed package info, a class
 * loader, an AssetManager, Resources, a Theme and an instantiated Application. newInstance builds
 * these in order and returns null if any step throws. Its PluginContext is created before the
 * PluginInfo exists, because the Application needs a base context; setPluginInfo completes it
 * afterwards so the Application then sees plugin resources. The Application's onCreate is not
 * called during loading: invokeApplicationOnCreate runs it on the main thread, and newContext
 * wraps further contexts with the plugin's resources.
 */
package com.meizu.dynamic;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.meizu.logger.Logger;
import com.meizu.reflect.IReflect;
import com.meizu.reflect.Reflect;

import dalvik.system.DexClassLoader;

/**
 * Install information
 */
public class PluginInfo {

    /**
     * The application info, package name and version fields below are copied from this once, in
     * the constructor.
     */
    private PackageInfo mPackageInfo;
    private ApplicationInfo mApplicationInfo;
    private String mPackageName;
    private String mVersionName;
    private int mVersionCode;
    private ClassLoader mClassLoader;
    private AssetManager mAssetManager;
    private Resources mResources;
    private Resources.Theme mTheme;
    private Application mApplication;

    /**
     * Every failure, from parsing to instantiating the Application, is caught and logged, so
     * callers must check for null. The optimized directory serves both as the dex output directory
     * and as the native library search path.
     */
    public static PluginInfo newInstance(Context context, String apkFilePath, String optimizedDirectory) {
        PluginInfo pluginInfo = null;

        try {
            // init package info
            PackageManager packageManager = context.getPackageManager();
            // An unparseable archive makes this null; the next dereference then throws and the
            // method returns null.
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkFilePath, 0);

            // init class loader
            ClassLoader rootClassLoader = getRootClassLoader(context);
            // Parenting to the root loader keeps host application classes out of the plugin's
            // lookup; only the root loader's classes are shared.
            ClassLoader classLoader = new DexClassLoader(apkFilePath, optimizedDirectory, optimizedDirectory, rootClassLoader);

            // init AssetManager
            AssetManager assetManager = AssetManager.class.newInstance();
            // addAssetPath use reflect instead
            Reflect.from(AssetManager.class).method("addAssetPath", String.class).invoke(assetManager, apkFilePath);

            // init resources
            Resources resources = createResources(context, assetManager);

            // If the theme is 0, use the default system theme
            Resources.Theme theme = resources.newTheme();
            // Missing application info gives theme 0 and target 0, which selectSystemTheme maps to
            // the base Theme.
            int themeResource = packageInfo.applicationInfo != null ? packageInfo.applicationInfo.theme : 0;
            int targetSdkVersion = packageInfo.applicationInfo != null ? packageInfo.applicationInfo.targetSdkVersion : 0;
            theme.applyStyle(resolveSystemTheme(themeResource, targetSdkVersion), true);

            // init application
            Class applicationClass = classLoader.loadClass(resolveApplicationClassName(packageInfo));
            // The Application class is resolved through the plugin loader, so a declared class
            // name absent from the archive throws, and the method returns null.
            ContextWrapper contextWrapper = new PluginContext(context);
            Application application = Instrumentation.newApplication(applicationClass, contextWrapper);

            // create the plugin info
            pluginInfo = new PluginInfo(packageInfo, classLoader, assetManager, resources, theme, application);
            ((PluginContext) contextWrapper).setPluginInfo(pluginInfo);
        } catch (Exception e) {
            Logger.e("new instance exception", e);
        }

        return pluginInfo;
    }

    /**
     * Builds plugin resources with the host's display metrics and configuration, then wraps them
     * in TintResources when that class can be constructed by reflection. If it cannot, a warning
     * is logged and the plain Resources are returned.
     */
    private static Resources createResources(Context hostContext, AssetManager assetManager) {
        Resources hostResources = hostContext.getResources();
        Resources resources = new Resources(assetManager, hostResources.getDisplayMetrics(), hostResources.getConfiguration());

        // wrap the plugin resources in TintResources when the support library is available
        try {
            resources = (Resources) Reflect
                    .from("android.support.v7.widget.TintResources")
                    .constructor(Context.class, Resources.class)
                    .newInstance(hostContext, resources);
        } catch (Exception ignore) {
            Logger.w("instance TintResources exception: " + ignore.getMessage());
        }

        return resources;
    }

    /**
     * Reads four internal style IDs by reflection on every call, even when the plugin declares its
     * own theme; a missing field throws, which makes newInstance return null.
     */
    private static int resolveSystemTheme(int themeResource, int targetSdkVersion) throws Exception {
        IReflect.IReflectClass internalStyleClass = Reflect.from("com.android.internal.R$style");
        int Theme = internalStyleClass.field("Theme").getInt(null);
        int Theme_Holo = internalStyleClass.field("Theme_Holo").getInt(null);
        int Theme_DeviceDefault = internalStyleClass.field("Theme_DeviceDefault").getInt(null);
        int Theme_DeviceDefault_Light_DarkActionBar = internalStyleClass.field("Theme_DeviceDefault_Light_DarkActionBar").getInt(null);

        return selectSystemTheme(themeResource, targetSdkVersion, Theme, Theme_Holo, Theme_DeviceDefault, Theme_DeviceDefault_Light_DarkActionBar);
    }

    /**
     * An explicit theme is returned unchanged, and only 0 triggers the fallback by target SDK. For
     * example, with theme 0 and target 13, the first test fails because 13 is not below 11, and
     * the second passes because 13 is below 14, so Theme_Holo is returned. Target 21 gives
     * Theme_DeviceDefault, and 10000 or above gives Theme_DeviceDefault_Light_DarkActionBar.
     */
    public static int selectSystemTheme(int themeResource, int targetSdkVersion, int Theme,
                                        int Theme_Holo, int Theme_DeviceDefault, int Theme_DeviceDefault_Light_DarkActionBar) {
        int defaultTheme = themeResource;

        if (defaultTheme == 0) {
            if (targetSdkVersion < Build.VERSION_CODES.HONEYCOMB) {
                defaultTheme = Theme;
            } else if (targetSdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                defaultTheme = Theme_Holo;
            } else if (targetSdkVersion < 10000) {
                defaultTheme = Theme_DeviceDefault;
            } else {
                defaultTheme = Theme_DeviceDefault_Light_DarkActionBar;
            }
        }

        return defaultTheme;
    }

    /**
     * Follows getParent until it returns null and returns the last loader reached; a loader with
     * no parent is itself returned.
     */
    public static ClassLoader getRootClassLoader(Context context) {
        // walk up to the topmost parent of the host's class loader
        ClassLoader rootClassLoader = context.getClassLoader();
        ClassLoader parent;
        while (null != (parent = rootClassLoader.getParent())) {
            rootClassLoader = parent;
        }
        return rootClassLoader;
    }

    /**
     * Falls back to android.app.Application when the package info, its application info or the
     * declared class name is null or empty.
     */
    private static String resolveApplicationClassName(PackageInfo packageInfo) {
        String applicationClassName = "android.app.Application";

        if (packageInfo != null && packageInfo.applicationInfo != null) {
            applicationClassName = packageInfo.applicationInfo.className;
            if (TextUtils.isEmpty(applicationClassName)) {
                applicationClassName = "android.app.Application";
            }
        }

        return applicationClassName;
    }

    /**
     * Expects a non-null packageInfo, since its fields are read directly.
     */
    private PluginInfo(PackageInfo packageInfo, ClassLoader classLoader, AssetManager assetManager,
                       Resources resources, Resources.Theme theme, Application application) {
        mPackageInfo = packageInfo;
        mApplicationInfo = mPackageInfo.applicationInfo;
        mPackageName = mPackageInfo.packageName;
        mVersionName = mPackageInfo.versionName;
        mVersionCode = mPackageInfo.versionCode;
        mClassLoader = classLoader;
        mAssetManager = assetManager;
        mResources = resources;
        mTheme = theme;
        mApplication = application;
    }

    public PackageInfo getPackageInfo() {
        return mPackageInfo;
    }

    public ApplicationInfo getApplicationInfo() {
        return mApplicationInfo;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public ClassLoader getClassLoader() {
        return mClassLoader;
    }

    public AssetManager getAssetManager() {
        return mAssetManager;
    }

    public Resources getResources() {
        return mResources;
    }

    public Resources.Theme getTheme() {
        return mTheme;
    }

    public Application getApplication() {
        return mApplication;
    }

    /**
     * Runs onCreate directly when called on the main thread; from any other thread it is posted to
     * the main looper, so this method returns before onCreate has run.
     */
    void invokeApplicationOnCreate() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                mApplication.onCreate();
            }
        };

        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Each call builds a new PluginContext, which also reapplies the given context's configuration
     * to the shared plugin Resources.
     */
    public Context newContext(Context contextWrapper) {
        return new PluginContext(contextWrapper, this);
    }

    @Override
    public String toString() {
        return "PluginInfo{" +
                "mPackageInfo=" + mPackageInfo +
                ", mApplicationInfo=" + mApplicationInfo +
                ", mPackageName='" + mPackageName + '\'' +
                ", mVersionName='" + mVersionName + '\'' +
                ", mVersionCode=" + mVersionCode +
                ", mClassLoader=" + mClassLoader +
                ", mAssetManager=" + mAssetManager +
                ", mResources=" + mResources +
                ", mTheme=" + mTheme +
                ", mApplication=" + mApplication +
                '}';
    }
}
