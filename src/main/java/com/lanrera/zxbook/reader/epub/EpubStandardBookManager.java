/*
 * Supplies a local EPUB file for a book. Download info with a full or preview URL comes from the
 * server, with an encrypted disk cache as fallback; the file is then downloaded unless it already
 * exists. getEpubFile is the blocking path, while downloadEpub runs the same steps on an io thread
 * and reports through toasts. Failures are BookException or CpException, whose type code separates
 * "already downloading" (6) from a download paused on mobile network (1).
 */
package com.lanrera.zxbook.reader.epub;

import com.lanrera.zxbook.R;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lanrera.android.cipher.CipherUtil;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.network.NetworkManager;
import com.lanrera.zxbook.base.cache.CacheManager;
import com.lanrera.zxbook.base.cache.CachePage;
import com.lanrera.zxbook.cp.dangdang.CpException;
import com.lanrera.zxbook.reader.exception.BookException;
import com.lanrera.zxbook.reader.epub.download.DownloadResult;
import com.lanrera.zxbook.reader.epub.download.EpubDownloadManager;

import io.reactivex.Observable;

import java.io.File;

/**
 * epub内容的管理类
 */

public class EpubStandardBookManager {
    private static final String TAG = "EpubStandardBookManager";
    private static final EpubStandardBookManager instance = new EpubStandardBookManager();

    private EpubStandardService epubService;

    private EpubStandardBookManager() {
        epubService = ApiServiceFactory.getInstance().create(EpubStandardService.class);
    }

    public static EpubStandardBookManager getInstance() {
        return instance;
    }

    /**
     * The server is tried first; the cache is used only when that yields nothing, and an expired
     * cached entry is dropped here because loadCachedContent still returns it.
     */
    private EpubStandardDownloadContent getDownloadContent(long bookId) {
        EpubStandardDownloadContent result = fetchDownloadContentFromServer(bookId);
        if(result == null) {
            result = loadCachedContent(bookId);
            if (result != null && result.isExpired()) {
                result = null;
            }
        }

        return result;
    }

    private EpubStandardDownloadContent fetchDownloadContentFromServer(long bookId) {
        EpubStandardDownloadContent result = null;
        // When offline no request is made and the cache path is taken.
        if(NetworkManager.getInstance().isNetWorkConnected()) {
            HttpResultBean<EpubStandardDownloadContent> httpResultBean = epubService.getDownloadInfo(String.valueOf(bookId));
            if (httpResultBean != null && httpResultBean.isSuccess()) {
                result = httpResultBean.getValue();
            }
        }

        if(result != null) {
            Logger.d(TAG, "getDownloadContent: from server success bookId = " + bookId + ", preview = " + result.isPreview());
            // Every successful server result overwrites the cached copy for this book.
            cacheDownloadContent(result, bookId);
        }

        return result;
    }

    public EpubStandardDownloadContent loadCachedContent(long bookId) {
        final String cacheKey = getCacheKey(bookId);
        byte[] cacheBytes = CacheManager.getInstance().getFromDisk(CachePage.EpubBookContent, cacheKey);
        if (cacheBytes != null) {
            Logger.d(TAG, "getDownloadContent: from cache, cacheKey = " + cacheKey);
            String jsonResult = new String(cacheBytes);
            // Reverses cacheDownloadContent: decrypt, then parse JSON; a null parse result gives
            // null.
            jsonResult = CipherUtil.decryptSafe(jsonResult);
            final EpubStandardDownloadContent downloadContent = JsonUtil.fromJson(jsonResult, EpubStandardDownloadContent.class);
            if (downloadContent != null) {
                if (downloadContent.isExpired()) {
                    Logger.d(TAG, "getDownloadContent: expired, cacheKey = " + cacheKey);
                }
                // Expired content is returned and only logged; callers that need fresh data must
                // check isExpired.
                return downloadContent;
            }
        }
        return null;
    }

    public void cacheDownloadContent(EpubStandardDownloadContent result, long bookId) {
        String key = getCacheKey(bookId);
        // The content is stored as encrypted JSON under the per-book key.
        String value = CipherUtil.encryptSafe(JsonUtil.toJson(result));
        CacheManager.getInstance().put(CachePage.EpubBookContent, key, value.getBytes());
    }

    private String getCacheKey(long bookId) {
        return bookId + "_epub";
    }

    @NonNull
    public EpubFileInfo getEpubFile(long bookId, boolean isBuy) throws BookException {
        return prepareEpubFile(bookId, false, isBuy);
    }

    @NonNull
    private EpubFileInfo prepareEpubFile(long bookId, boolean fromUi, boolean isBuyBook) throws BookException {
        final EpubStandardDownloadContent downloadContent = getInstance().getDownloadContent(bookId);
        if (downloadContent == null) {
            throw new BookException("Epub downloadContent empty!");
        }

        // An empty contentUrl means preview, e.g. contentUrl "" with a previewUrl downloads into
        // the preview directory and returns hasFullContent false.
        final boolean isPreview = TextUtils.isEmpty(downloadContent.contentUrl);
        final String downloadUrl = isPreview ? downloadContent.previewUrl : downloadContent.contentUrl;
        final String filePath = EpubFileUtils.getEpubFilePath(AppUtils.getContext(), String.valueOf(bookId), !isPreview);
        final File file = new File(filePath);
        // An existing file is returned without starting a download.
        if (!file.exists()) {
            // Only the UI path checks for a running download, throwing type 6 so downloadEpub
            // stays silent.
            final boolean isDownloading = fromUi && EpubDownloadManager.getInstance().isDownloading(String.valueOf(bookId), downloadUrl, filePath);
            if (isDownloading) {
                throw new CpException(6, "文件正在下载");
            }

            Logger.d(TAG, "invoke download epub bookId = " + bookId + ", preview = " + isPreview + ", force = " + isBuyBook);
            // startDownload returns its result directly, so this method blocks until the download
            // ends; isBuyBook is passed as the force flag.
            final DownloadResult downloadResult = EpubDownloadManager.getInstance().startDownload(String.valueOf(bookId), downloadUrl, filePath, isBuyBook);
            Logger.d(TAG, "Epub file download end, bookId = " + bookId + ", success = " + downloadResult.isSuccess());
            if (!downloadResult.isSuccess()) {
                // A paused download becomes type 1 so callers can tell it from other failures.
                if (downloadResult.isPaused()) {
                    throw new CpException(1, "download block by mobile network..");
                }
                throw new BookException("Epub download file error:" + downloadResult);
            }
        }
        Logger.d(TAG, "Epub file load success, bookId = " + bookId);
        return new EpubFileInfo(!isPreview, filePath, downloadContent.freeEndTime);
    }

    /**
     * 下载epub文件
     */
    public io.reactivex.disposables.Disposable downloadEpub(long channelId, long bookId, String cpName) {
        // Always the UI path with isBuyBook true; the file is prepared on io and the result is
        // shown on the main thread.
        return Observable.fromCallable(() -> prepareEpubFile(bookId, true, true))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(result -> ToastUtil.showShort(R.string.zx_download_complete), error -> {
                    // Type 6 means a download is already running, so it is only logged; any other
                    // error shows the error toast.
                    if (error instanceof CpException && ((CpException)error).getType() == 6) {
                        Logger.d(TAG, "Epub file is downloading...");
                    } else {
                        ToastUtil.showShort(R.string.zx_download_error);
                    }
                });
    }

    /**
     * hasFullContent is false for a preview; freeEndTime is copied from the download info.
     */
    public static class EpubFileInfo {
        public final boolean hasFullContent;
        public final String filePath;
        public long freeEndTime;

        public EpubFileInfo(boolean hasFullContent, String filePath, long freeEndTime) {
            this.hasFullContent = hasFullContent;
            this.filePath = filePath;
            this.freeEndTime = freeEndTime;
        }
    }
}
