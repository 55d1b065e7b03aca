package com.lanrera.android.update;

/**
 * Progress of the APK download that the update dialog shows.
 */
public interface ZxDownloadListener {
    void onprogress(int progress);

    void onCompleted(ZxUpgradeInfo info, String filePath);

    void onFail();

    void onDownloadPause();
}
