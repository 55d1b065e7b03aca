/*
 * Immutable snapshot of the server's update answer, copied field by field from an UpdateConfigBean
 * when it is built.
 */
package com.lanrera.android.update;

import com.lanrera.android.update.zx.UpdateConfigBean;

/**
 * A newer version offered by the server; EMPTY stands for "no newer version".
 */
public class ZxUpgradeInfo {
    /**
     * Built from a bean with default fields, so its apkUrl is null, its versionCode is 0 and
     * isEmpty returns true.
     */
    public static final ZxUpgradeInfo EMPTY = new ZxUpgradeInfo(new UpdateConfigBean());

    public final int versionCode;
    public final String apkUrl;
    public final long fileSize;
    public final int upgradeType;
    private final String md5;
    private final String title;
    private final String newFeature;

    public ZxUpgradeInfo(UpdateConfigBean bean) {
        versionCode = bean.versionCode;
        apkUrl = bean.apkUrl;
        fileSize = bean.fileSize;
        upgradeType = bean.upgradeType;
        md5 = bean.md5;
        title = bean.title;
        newFeature = bean.newFeature;
    }

    /**
     * Emptiness rests on the APK URL alone: an answer with a version code but an empty or null URL
     * still counts as no newer version.
     */
    public boolean isEmpty() {
        return apkUrl == null || apkUrl.isEmpty();
    }

    /**
     * Only upgrade type 2 is forced; 1 or any other value is not.
     */
    public boolean isForce() {
        return upgradeType == 2;
    }

    public int getUpdateType() {
        return upgradeType;
    }

    public String getUrl() {
        return apkUrl;
    }

    public String getMd5() {
        return md5;
    }

    public String getTitle() {
        return title;
    }

    public String getNewFeature() {
        return newFeature;
    }
}
