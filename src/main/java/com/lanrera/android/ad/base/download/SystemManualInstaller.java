package com.lanrera.android.ad.base.download;

import android.content.Context;

import com.lanrera.android.utils.PackageUtil;

import java.io.File;

/**
 * Hands a downloaded APK to the system installer; the user confirms the install.
 */
public final class SystemManualInstaller {
    private SystemManualInstaller() {
    }

    public static void install(Context context, String apkPath) {
        PackageUtil.installPackage(context, new File(apkPath), null);
    }
}
