package com.lanrera.android.ad.base.download;

/**
 * An app an ad offers: its package, where to download it and its version.
 */
public class InstallPackageInfo {
    public final String packageName;
    public final String downloadUrl;
    public final long verCode;

    public InstallPackageInfo(String packageName, String downloadUrl, long verCode) {
        this.packageName = packageName;
        this.downloadUrl = downloadUrl;
        this.verCode = verCode;
    }
}
