package com.lanrera.android.update;

/**
 * Progress of the download of a newer version.
 */
public interface ZxDownloadListener {
    void onprogress(int progress);

    void onCompleted(ZxUpgradeInfo info, String filePath);

    void onFail();

    void onDownloadPause();
}
