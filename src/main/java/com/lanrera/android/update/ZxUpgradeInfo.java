package com.lanrera.android.update;

import com.lanrera.android.update.zx.UpdateConfigBean;

/**
 * A newer version to offer; EMPTY means none.
 */
public class ZxUpgradeInfo {
    public static final ZxUpgradeInfo EMPTY = new ZxUpgradeInfo(null);

    private final UpdateConfigBean bean;
    public final int versionCode;
    public final long fileSize;
    public final int upgradeType;
    public final String apkUrl;

    public ZxUpgradeInfo(UpdateConfigBean bean) {
        this.bean = bean;
        versionCode = bean == null ? 0 : bean.versionCode;
        fileSize = bean == null ? 0 : bean.fileSize;
        upgradeType = bean == null ? 0 : bean.upgradeType;
        apkUrl = bean == null ? null : bean.apkUrl;
    }

    public boolean isEmpty() {
        return bean == null;
    }

    public boolean isForce() {
        return upgradeType == 2;
    }

    public int getUpdateType() {
        return upgradeType;
    }

    public String getTitle() {
        return bean == null ? null : bean.title;
    }

    public String getNewFeature() {
        return bean == null ? null : bean.newFeature;
    }

    public String getUrl() {
        return apkUrl;
    }

    public String getMd5() {
        return bean == null ? null : bean.md5;
    }
}
