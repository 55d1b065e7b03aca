/*
 * Wraps PackageManager lookups and activity launches that concern other installed apps. Queries go
 * through the application context's PackageManager. The install, launch and version methods catch
 * their expected failure (an unknown package or a missing activity) and return a fallback value or
 * print a stack trace instead of throwing. The intent-resolution checks do not catch anything. The
 * methods share no state beyond the log tag.
 */
package com.meizu.open.pay.sdk.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

public class PackageHelper {

    /**
     * Fully qualified class name, used as the tag for the verbose log lines in
     * hasPackageInstalled.
     */
    private static final String logTag = PackageHelper.class.getName();

    /**
     * 是否含有某一个App
     */
    public static boolean hasPackageInstalled(Context ctx, String packageName) {
        // Stays false for a null or empty name and when NameNotFoundException is thrown, so an
        // unknown package gives false rather than an exception.
        boolean isPackageInstalled = false;
        if(packageName != null && !TextUtils.isEmpty(packageName)) {
            try {
                // Flags 0 asks for no extra metadata, since only the package's existence matters
                // here.
                ApplicationInfo ai = ctx.getApplicationContext().getPackageManager().getApplicationInfo(packageName, 0);
                Log.v(logTag, "ApplicationInfo :" + ai);
                if (ai != null) {
                    isPackageInstalled = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.v(logTag, "package name not found : " + packageName);
            }
        }
        return isPackageInstalled;
    }

    /**
     * 是否含有应用中心 App
     */
    public static boolean hasAppCenterInstalled(Context ctx) {
        // Delegates to hasPackageInstalled with a fixed package name; hasAliPayInstalled follows
        // the same pattern.
        return hasPackageInstalled(ctx, "com.meizu.mstore");
    }

    /**
     * 是否含有支付宝
     */
    public static boolean hasAliPayInstalled(Context ctx) {
        return hasPackageInstalled(ctx, "com.eg.android.AlipayGphone");
    }

    /**
     * Starts the package's launcher activity from ctx. Nothing happens when the name is empty or
     * the package has no launch intent. A missing activity only prints a stack trace.
     */
    public static void startAppByPackageName(Context ctx, String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            try {
                Intent launchIntent = ctx.getApplicationContext().getPackageManager().getLaunchIntentForPackage(packageName);
                if (launchIntent != null) {
                    ctx.startActivity(launchIntent);
                }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Judge whether the target package has an activity handling the given action
     */
    public static final boolean supportAction(Context context, String action, String targetPackage) {
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, the ones an
        // implicit startActivity could reach. targetPackage must be non-null whenever at least one
        // activity matches.
        Intent hybridIntent = new Intent(action);
        List<ResolveInfo> resolveList = context.getApplicationContext()
                .getPackageManager()
                .queryIntentActivities(hybridIntent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveList != null && resolveList.size() > 0) {
            for (ResolveInfo info : resolveList) {
                if (targetPackage.equals(info.activityInfo.packageName)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Same query as supportAction, but with a caller-built intent and no package filter: it is
     * true if any activity in any package resolves the intent.
     */
    public static final boolean isIntentExist(Context context, Intent hybridIntent){
        List<ResolveInfo> resolveList = context.getApplicationContext()
                .getPackageManager()
                .queryIntentActivities(hybridIntent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        return resolveList != null && resolveList.size() > 0;
    }

    public static void downloadFromMStore(Context context, String title, String content, String packageName){
        Intent promptIntent = new Intent("meizu.intent.action.APP_DOWNLOAD_PROMPT");
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context, and
        // EXCLUDE_FROM_RECENTS keeps the prompt out of the recents list.
        promptIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // The handling activity receives the caller's strings under the keys title, content and
        // app_package.
        promptIntent.putExtra("title",title);
        promptIntent.putExtra("content",content);
        promptIntent.putExtra("app_package",packageName);
        try {
            // If no activity handles the action, the stack trace is printed and the call returns
            // without further effect.
            context.startActivity(promptIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    public static int getAppVersionCode(Context ctx, String packageName) {
        // -1 is returned when ctx is null, the name is empty, or the lookup throws, for example
        // NameNotFoundException.
        int versionCode = -1;
        if (ctx != null && !TextUtils.isEmpty(packageName)) {
            try {
                versionCode = ctx.getApplicationContext().getPackageManager().getPackageInfo(packageName, 0).versionCode;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return versionCode;
    }

    public static String getAppVersionName(Context ctx, String packageName) {
        String versionName = "";
        if (ctx != null && !TextUtils.isEmpty(packageName)) {
            try {
                PackageInfo packageInfo = ctx.getApplicationContext().getPackageManager().getPackageInfo(packageName, 0);
                // A null or empty versionName becomes the empty string, so every path of this
                // method returns a non-null value.
                versionName = TextUtils.isEmpty(packageInfo.versionName) ? "" : packageInfo.versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return versionName;
    }
}
