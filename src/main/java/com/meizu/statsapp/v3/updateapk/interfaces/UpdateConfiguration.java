/*
 * Holds the settings an update run needs: the checker and downloader strategies, the package name
 * and version, the destination path, a download retry count and a check interval. It is a plain
 * mutable bean with no validation in any setter. Fields left unset read back as null, or as their
 * defaults, so callers set the strategies and package details before handing the object on.
 */
package com.meizu.statsapp.v3.updateapk.interfaces;

import com.meizu.statsapp.v3.updateapk.interfaces.check.IChecker;
import com.meizu.statsapp.v3.updateapk.interfaces.download.IDownloader;

public class UpdateConfiguration {
    // 基于接口策略
    private IChecker checker;
    private IDownloader downloader;

    // 包相关信息
    private String packageName;
    private String packageVersion;

    // 部署路径相关
    private String destPath;

    // 下载策略
    private int downloaderRetryCount = 1;

    // 检测策略
    private long checkerInterval = 3 * 24 * 60 * 60 * 1000;

    // get | set
    public IChecker getChecker() {
        return checker;
    }

    public void setChecker(IChecker checker) {
        this.checker = checker;
    }

    public IDownloader getDownloader() {
        return downloader;
    }

    public void setDownloader(IDownloader downloader) {
        this.downloader = downloader;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageVersion() {
        return packageVersion;
    }

    public void setPackageVersion(String packageVersion) {
        this.packageVersion = packageVersion;
    }

    public String getDestPath() {
        return destPath;
    }

    public void setDestPath(String destPath) {
        this.destPath = destPath;
    }

    public int getDownloaderRetryCount() {
        return downloaderRetryCount;
    }

    public void setDownloaderRetryCount(int downloaderRetryCount) {
        this.downloaderRetryCount = downloaderRetryCount;
    }

    public long getCheckerInterval() {
        return checkerInterval;
    }

    public void setCheckerInterval(long checkerInterval) {
        this.checkerInterval = checkerInterval;
    }
}
