package com.lanrera.android.update.zx;

import com.lanrera.network.ServiceBean;

/**
 * A newer version on the update server: its version, texts, file and how it must be taken
 * (upgradeType 1 recommended, 2 forced).
 */
@ServiceBean
public class UpdateConfigBean {
    public int versionCode;
    public String versionName;
    public String title;
    public String newFeature;
    public String apkUrl;
    public String md5;
    public long fileSize;
    public int upgradeType;
}
