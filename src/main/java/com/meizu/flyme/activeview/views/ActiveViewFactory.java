/*
 * Builds ActiveViewImpl objects, either from a class loaded out of an external jar or from the
 * class bundled with the app. The jar is used only if it exists, its md5 matches the value stored
 * in shared preferences, and its reported version is newer than 2.3.0; otherwise the bundled class
 * is used. The resolved Class is cached in a static field that every factory shares, and
 * Version.sRealVersion records which version ended up in use. clearActiveViewImplClazz drops that
 * cache so the next creation resolves the class again.
 */
package com.meizu.flyme.activeview.views;

import android.content.Context;

import com.meizu.flyme.activeview.utils.ActiveClassLoader;
import com.meizu.flyme.activeview.utils.ActiveUsageStatsUtils;
import com.meizu.flyme.activeview.utils.CacheUtils;
import com.meizu.flyme.activeview.utils.FileUtil;
import com.meizu.flyme.activeview.utils.LogUtil;
import com.meizu.flyme.activeview.utils.Md5Helper;
import com.meizu.flyme.activeview.version.Version;
import com.meizu.flyme.activeview.version.VersionManager;

import java.io.File;
import java.lang.reflect.Constructor;

/**
 * 实现类工厂
 */
public class ActiveViewFactory {
    /**
     * Set on the first getActiveViewInstance call, then reused; cleared by
     * clearActiveViewImplClazz and replaced by the bundled class when instantiation fails.
     */
    private static Class<?> sActiveViewImplClazz = null;

    /**
     * Last non-empty constructor argument array, reused when a later call passes no arguments.
     */
    private Object[] mConstructorParams;

    public ActiveViewFactory() {
    }

    public Object createActiveViewImpl(Context context, String jarPath, Object... params) {
        Object activeView = null;
        // Only the "2.3.0" case goes through reflection with the given params; any other value
        // builds the bundled class directly from the context alone.
        switch (Version.sRealVersion) {
            case "2.3.0":
                activeView = getActiveViewInstance(context, jarPath, ActiveViewImpl.class.getName(), params);
                break;
            default:
                LogUtil.e("new Default ActiveViewImpl");
                activeView = new ActiveViewImpl(context);
                break;
        }
        return activeView;
    }

    public Object createActiveViewImpl(Context context, Object... params) {
        return createActiveViewImpl(context, FileUtil.getDefaultNewActiveJarPath(context), params);
    }

    /**
     * Discards the loader for the default jar path together with the cached class.
     */
    public static void clearActiveViewImplClazz(Context context) {
        ActiveClassLoader.deleteNewActiveLoader(FileUtil.getDefaultNewActiveJarPath(context));
        sActiveViewImplClazz = null;
    }

    /**
     * 获取实现类Class
     * */
    private Class<?> getActiveViewClazz(Context context, String viewJarPath, String viewImplClassName) {
        Class<?> activeViewClazz = null;
        File temp = null;
        if ((temp = new File(viewJarPath)).exists()) {
            CacheUtils mCacheUtils = CacheUtils.getInstance(context);
            String oldMd5sum = mCacheUtils.getSharePreferenceValue("md5sum");
            String newMd5sum = Md5Helper.md5sum(viewJarPath);
            // A missing or mismatched stored checksum skips the jar entirely and falls through to
            // the bundled class.
            if (oldMd5sum.equalsIgnoreCase(newMd5sum)) {
                try {
                    ActiveClassLoader loader = ActiveClassLoader.createNewActiveLoader(context, temp.getAbsolutePath());
                    String version = VersionManager.getJarVersion(loader);
                    LogUtil.i("VersionManager", "getActiveViewInstance jar version = " + version + ", current version = 2.3.0");
                    // compareVersion("2.2.9", "2.3.0") returns -1, so that jar is deleted and its
                    // loader dropped; an equal "2.3.0" jar is deleted too, and only a newer one is
                    // loaded.
                    if (version != null && compareVersion(version, "2.3.0") <= 0) {
                        FileUtil.deleteFile(viewJarPath);
                        ActiveClassLoader.deleteNewActiveLoader(temp.getAbsolutePath());
                    } else if (loader != null) {
                        activeViewClazz = loader.loadClass(viewImplClassName);
                    }
                    // Recorded even when the jar was just deleted; a successful bundled fallback
                    // below then overwrites it with "2.3.0".
                    if (version != null) {
                        Version.sRealVersion = version;
                    }
                } catch (Throwable e) {
                    LogUtil.e("load ActiveViewImpl class error:" + e.getMessage());
                }
            } else {
                LogUtil.e("文件md5检查失败");
            }
        }
        if (activeViewClazz == null) {
            LogUtil.i("使用本地版本");

            try {
                activeViewClazz = Class.forName(viewImplClassName);
                Version.sRealVersion = "2.3.0";
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return activeViewClazz;
    }

    /**
     * Compares dot-separated segments numerically, treating missing ones as 0: "2.3" versus
     * "2.3.0" gives 0, "2.4.1" versus "2.3.0" gives 1 at the second segment. A non-numeric segment
     * switches to plain string comparison of the whole strings.
     */
    private static int compareVersion(String a, String b) {
        try {
            String[] pa = a.split("\\.");
            String[] pb = b.split("\\.");
            for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
                int x = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
                int y = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
                if (x != y) {
                    return x < y ? -1 : 1;
                }
            }
            return 0;
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    /**
     * 获取实现类实例对象
     * */
    private Object getActiveViewInstance(Context context, String viewJarPath, String viewImplClassName, Object... constructorParams) {
        if (sActiveViewImplClazz == null) {
            sActiveViewImplClazz = getActiveViewClazz(context, viewJarPath, viewImplClassName);
        }
        Object newActiveInstance = null;
        // When no arguments are passed, the remembered array from an earlier call is used; if
        // there is none, len stays 0 and the no-argument constructor is looked up.
        int len = constructorParams.length;
        if (len > 0) {
            mConstructorParams = constructorParams;
        } else if (mConstructorParams != null && mConstructorParams.length > 0) {
            constructorParams = mConstructorParams;
            len = constructorParams.length;
        }

        // first half holds the argument values, second half their parameter types
        int partLen = len / 2;
        // With (ctx, attrs, Context.class, AttributeSet.class), len is 4 and partLen is 2, so the
        // values are ctx and attrs; the array is expected to have even length.
        Object[] parameters = new Object[partLen];
        Class[] parameterTypes = new Class[partLen];

        System.arraycopy(constructorParams, 0, parameters, 0, partLen);
        for (int i = partLen; i < len; i++) {
            parameterTypes[i - partLen] = (Class) (constructorParams[i]);
        }

        try {
            // getConstructor finds public constructors only, so the parameter types must match one
            // exactly.
            Constructor constructor = sActiveViewImplClazz.getConstructor(parameterTypes);
            newActiveInstance = constructor.newInstance(parameters);
        } catch (Exception | LinkageError e) {
            e.printStackTrace();
            ActiveUsageStatsUtils.recordException("sActiveViewImplClazz", e.toString());
        } finally {
            // Any failure above leaves the instance null; the bundled class then replaces the
            // cache so later calls skip the jar.
            if (newActiveInstance == null) {
                Version.sRealVersion = "2.3.0";
                try {
                    sActiveViewImplClazz = Class.forName(viewImplClassName);
                    Constructor constructor = sActiveViewImplClazz.getConstructor(parameterTypes);
                    newActiveInstance = constructor.newInstance(parameters);
                } catch (Exception e) {
                    e.printStackTrace();
                    ActiveUsageStatsUtils.recordException("New Local ActiveViewImpl instance", e.getMessage());
                }
            }
        }
        LogUtil.i("Version.sRealVersion:" + Version.sRealVersion + " version:2.3.0");
        // Null when both the cached class and the bundled class fail to construct.
        return newActiveInstance;
    }
}
