package com.lanrera.android.update.zx;

/**
 * The server's answer to an update check: the newer version and its APK (no value: no newer version).
 */
public class UpdateConfigBean {
    public int versionCode;
    public String versionName;
    public String title;
    public String newFeature;
    /** 1 recommended, 2 forced. */
    public int upgradeType;
    public String apkUrl;
    public String md5;
    public long fileSize;
}
