/*
 * Downloads an update package described by an ICheckInfo and places it at a destination path.
 * execDownload wraps a plain Downloader, which writes to a cache file named after the package
 * digest, in a RetryDownloader. That RetryDownloader has a retry tracker, which also holds the
 * backup URL, and a file checker. Only after it reports success is the temp file copied to
 * destPath and then deleted. Progress callbacks from the inner downloader are passed on to every
 * registered listener.
 */
package com.meizu.statsapp.v3.updateapk.impl.download;

import android.content.Context;

import com.meizu.statsapp.v3.updateapk.interfaces.check.ICheckInfo;
import com.meizu.statsapp.v3.updateapk.interfaces.download.IDownloadProgressListener;
import com.meizu.statsapp.v3.updateapk.interfaces.download.IDownloader;
import com.meizu.statsapp.v3.updateapk.util.Loger;
import com.meizu.statsapp.v3.updateapk.util.filetransfer.Downloader;
import com.meizu.statsapp.v3.updateapk.util.filetransfer.extend.RetryDownloader;
import com.meizu.statsapp.v3.updateapk.util.filetransfer.retry.DownloadRetryTracker;
import com.meizu.statsapp.v3.updateapk.util.filetransfer.retry.IRetryTracker;

import java.io.File;
import java.util.List;
import java.util.Vector;

public class DefaultDownLoader implements IDownloader {

    public static final int DEFAULT_RETRY_COUNT = 1 ;
    /**
     * Vector makes add and remove synchronized; the progress callback created in execDownload
     * iterates this list.
     */
    private List<IDownloadProgressListener> listeners = new Vector<IDownloadProgressListener>() ;
    /**
     * Rebuilt on every execDownload call, so cancel only reaches the most recent download and does
     * nothing before the first one.
     */
    private RetryDownloader retryDownloader ;
    private int retryCount ;
    private Context context ;
    private String destPath ;

    /**
     *
     * @param context 上下文
     * @param destPath 下载文件路径，如果为null, 将使用默认地址，其父目录不存在，将自动检测补全。
     * @param retryCount 下载失败重试次数
     */
    public DefaultDownLoader(Context context, String destPath, int retryCount) {
        // Only context is required; a null destPath is resolved later, in execDownload.
        if(context==null) {
            throw new IllegalArgumentException("context and checkInfo cant be null") ;
        }
        this.destPath = destPath ;
        this.context = context ;
        this.retryCount = retryCount ;
    }

    /**
     * 执行下载操作，如果下载失败，会根据下载时记录的失败次数重试
     * @param checkInfo 待下载的更新信息
     * @return true,下载成功 false,其他错误
     */
    @Override
    public boolean execDownload(ICheckInfo checkInfo) {
        boolean isSuccess = false ;
        // The resolved path is stored in the field, so later calls and getDownLoadFilePath keep
        // using the path of the first checkInfo, e.g.
        // <cacheDir>/UpdateApkCache/<package>/update_cache_<version>.apk.
        if(destPath==null) {
            destPath = FileCacheHelper.getApkFilePath(context ,checkInfo.getPackageName() ,checkInfo.getVersionName()) ;
        }
        Loger.i("download destPath: " + destPath);

        // A trailing separator means a directory; the method returns before anything is deleted or
        // downloaded.
        if(destPath.endsWith(File.separator)) {
            Loger.e("destPath is dir, not download!");
            return false ;
        }

        File destFile = new File(destPath) ;
        // The old file is removed first, so a failed download leaves no earlier package at
        // destPath.
        if(destFile.exists()) {
            destFile.delete() ;
        }

        // The temp name comes from the digest, so repeated downloads with the same digest reuse
        // one temp path.
        String tmpDownloadPath = FileCacheHelper.getCacheFilePath(context ,checkInfo.getPackageName() ,checkInfo.getDigest()) ;
        Loger.i("download temp FilePath: " + tmpDownloadPath);

        Downloader tmpDownLoader = new Downloader(checkInfo.getUpdateUrl(), tmpDownloadPath, null , null) ;
        tmpDownLoader.addOnDownloadProgressLinstenr(new Downloader.DownloadProgressLinstener() {
            @Override
            public void onDownloadProgressChange(int currentProgressPercent, long downloadedSizeByte) {
                // Listeners are called in the order they were registered, on whatever thread the
                // inner downloader reports progress.
                for(IDownloadProgressListener listener : listeners) {
                    listener.onDownloadProgressChange(currentProgressPercent , downloadedSizeByte);
                }
            }
        });

        // retryCount from the constructor sets how many retries the tracker allows; updateUrl2 is
        // supplied as the backup URL.
        IRetryTracker retryTracker = new DownloadRetryTracker(retryCount) ;
        retryTracker.setBackupUrl(checkInfo.getUpdateUrl2());

        retryDownloader = new RetryDownloader(context, checkInfo.getPackageName(), checkInfo.getUpdateUrl(), tmpDownLoader, retryTracker);

        // 为下载后的文件指定验证器
        DownloadFileChecker downloadFileChecker = new DownloadFileChecker(context, 2, checkInfo.getPackageName(), checkInfo.getSizeByte(), checkInfo.getDigest() , 0) ;
        retryDownloader.setFileChecker(downloadFileChecker);

        try {
            // The copy and temp cleanup run only on success; after a failed download the temp file
            // stays in the cache directory.
            if(retryDownloader.execDownload(context)) {
                isSuccess = FileCacheHelper.Copy(tmpDownloadPath ,destPath) ;
                if(!isSuccess) {
                    Loger.e("Copy failed!") ;
                }
                File temp = new File(tmpDownloadPath) ;
                if(temp.exists()) {
                    temp.delete() ;
                }
            }
        }catch (Exception e) {
            // Exceptions are swallowed and the method returns whatever isSuccess already held,
            // false unless the copy had finished.
            Loger.w("Exception: "+e.toString() + " Cause: %s" +e.getCause()) ;
        }
        return isSuccess;
    }

    /**
     * 取消下载操作
     */
    @Override
    public void cancel() {
        if(retryDownloader!=null) {
            retryDownloader.cancel() ;
        }
    }


    @Override
    public String getDownLoadFilePath() {
        // Returns null until the first execDownload when the constructor was given a null
        // destPath.
        return destPath ;
    }

    @Override
    public void addDownloadProgressListener(IDownloadProgressListener listener) {
        if(listener!=null) {
            listeners.add(listener) ;
        }
    }

    @Override
    public void removeDownloadProgressListener(IDownloadProgressListener listener) {
        if(listener!=null) {
            listeners.remove(listener) ;
        }
    }
}
