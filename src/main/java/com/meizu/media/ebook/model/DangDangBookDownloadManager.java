/*
 * Downloads purchased or trial e-book files from a store server, fetches the matching per-book
 * certificate, and reports progress, success and failure to a single listener. A request usually
 * begins in checkAndShowDialogForDownload, which builds a signed download URL and registers it to
 * reject duplicates. It may first ask the server for the file size with a HEAD request, then hands
 * downloadBook a callback that calls startDownloadTask. That method streams into a .tmp file,
 * checks the result, renames it to .epub and records it on the bookshelf, while a background task
 * fetches the certificate if it is missing. requestHandles, downloadUrls and the mobile list hold
 * the shared download state, and removeDownloadState clears it per book.
 */
package com.meizu.media.ebook.model;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.meizu.media.ebook.Abase;
import com.meizu.media.ebook.common.ServerConfigManager;
import com.meizu.media.ebook.data.BookshelfRecord;
import com.meizu.media.ebook.model.purchase.PurchaseManager;
import com.meizu.media.ebook.util.CipherUtils;
import com.meizu.media.ebook.util.Constant;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.LogUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.Header;
import org.geometerplus.fbreader.fbreader.ColorProfile;
import org.geometerplus.zlibrary.core.util.MimeType;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is shared through dependency injection, so the collections below hold download
 * state for every book in the app at once.
 */
@Singleton
public class DangDangBookDownloadManager extends BaseDownloadManager {
    public static final String TAG = DangDangBookDownloadManager.class.getSimpleName();

    public static final int DANGDANG_RESPONSE_ERROR_BOOK_NOT_EXIST =  91102;
    public static final int DANGDANG_RESPONSE_ERROR_BOOK_UNPAID =  91100;
    public static final int DANGDANG_RESPONSE_ERROR_TOO_MUCH_DEVICE =  91101;
    public static final int DANGDANG_RESPONSE_ERROR_OFF_SHELF =  91103;
    public static final int DANGDANG_PARAMETER_ERROR = 10004;
    public static final int ERROR_CODE_CERTIFICATE_DOWNLOAD_FAIL = 100;
    /**
     * Pause in milliseconds between the certificate request attempts counted by
     * RETRY_DEFAULT_COUNT.
     */
    public static final int RETRY_DEFAULT_INTERVAL = 500;// ms
    public static final int RETRY_DEFAULT_COUNT = 3;
    /**
     * errorCode sent with failures that did not come from a store JSON error body.
     */
    public static final int INVALID_ERROR_CODE = -1;
    /**
     * Values for the state field of each Message sent to the listener.
     */
    public static final int MESSAGE_PROGRESS = 1000;
    public static final int MESSAGE_SUCCESS = 1001;
    public static final int MESSAGE_FAILED = 1002;
    public static final int MESSAGE_CANCEL = 1003;

    //获取证书时标记可以强制刷新
    public static final int MESSAGE_ARG2_FORCE_REFRESH = 2000;
    /**
     * Root folder on external storage; getContentFilePath adds an EBooks folder under it.
     */
    public static final String sBookPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.meizu.media.ebook";

    @Inject
    Context context;
    @Inject
    HttpClientManager httpClientManager;
    @Inject
    ServerConfigManager serverConfigManager;
    @Inject
    PurchaseManager purchaseManager;

    /**
     * Holds what is needed to restart a download and serves as the key of requestHandles. It has
     * no equals or hashCode, so keys match only by identity, and code that looks up a book scans
     * keySet comparing bookId.
     */
    class DownloadParameters{
        public long bookId;
        public boolean tryToRead;
        public String mediaId;
        public String url;

        public DownloadParameters(long bookId, boolean tryToRead, String mediaId, String url) {
            this.bookId = bookId;
            this.tryToRead = tryToRead;
            this.mediaId = mediaId;
            this.url = url;
        }
    }

    /**
     * Live HTTP handle per started download. Entries with a live handle stay after
     * stopAllOtherDownload cancels them, so startAllOtherDownload can restart from the stored URL.
     */
    private HashMap<DownloadParameters, RequestHandle> requestHandles = new HashMap<>();

    /**
     * Maps book id to download URL while a download is in progress; tryAddDownloadUrl refuses a
     * URL already present under any book.
     */
    private HashMap<Long, String> downloadUrls = new HashMap<>();
    /**
     * Ids of books whose download was started while on a mobile network.
     */
    private ArrayList mobileDownloadList = new ArrayList();
    //<mdeiaId_part?,Boolean>
    private ConcurrentHashMap<String,Boolean> certDownloadKeys = new ConcurrentHashMap<>();
    /**
     * Guards requestHandles, downloadUrls and the mobile list where they are changed together.
     */
    private Object lock = new Object();

    private OnDangDangBookStateChangedListener stateListener;

    /**
     * Receives the total size found by requestFileSize, or -1 when the response had no usable
     * Content-Range.
     */
    public interface onFileSizeRequested{
        void onFileSizeRequested(int fileSize);
    }

    @Inject
    public DangDangBookDownloadManager() {
    }

    private static void logDebug(String str){
        Log.d(TAG, str);
    }
    private static void logDownloadFailure(String str, Throwable error) {
    }

    /**
     * Drops every trace of a book after it finishes or fails. Matching keys are collected first
     * and removed in a second loop, because removing from the map while iterating its keySet would
     * throw ConcurrentModificationException. The mobile list is raw, so the long id is boxed and
     * removed as an object rather than used as an index.
     */
    private void removeDownloadState(long bookId){
        synchronized (lock) {
            downloadUrls.remove(bookId);
            ArrayList<DownloadParameters> removedKey = new ArrayList<>();
            for (DownloadParameters key : requestHandles.keySet()) {
                if (key.bookId == bookId) {
                    removedKey.add(key);
                }
            }
            for (DownloadParameters key : removedKey) {
                requestHandles.remove(key);
            }
            mobileDownloadList.remove(bookId);
        }
    }

    /**
     * Only forgets which books were started on mobile; handles and URLs stay.
     */
    public void clearMobileDownloadList(){
        mobileDownloadList.clear();
    }
    /**
     * Starts without marking the book as a mobile-network download.
     */
    private void startDownload(String url, long bookId, String mediaId, boolean tryToRead) {
        startDownloadTask(url, bookId, mediaId, tryToRead, false);
    }

    /**
     * Downloads into the .tmp path, and the range handler appends to any bytes already in that
     * file. The handle is stored before the certificate check so a cancel can find it at once. The
     * certificate is fetched alongside the download, aimed at the final .epub path, with
     * !tryToRead as the full-book flag.
     */
    private void startDownloadTask(final String url, final long bookId, final String mediaId, final boolean tryToRead, boolean requestedFromMobileNetwork) {
        String filePath = getContentFilePath(bookId, true, tryToRead);
        final File file = new File(filePath);
        AsyncHttpClient deviceClient = httpClientManager.getDeviceAsyncClient();
        logDebug("startDownload url: " + url +
                " bookId: " + bookId + " isTryToRead: " + tryToRead);
        final String tmpFilePath = filePath;
        RangeFileAsyncHttpResponseHandler responseHandler = new RangeFileAsyncHttpResponseHandler(file) {

            @Override
            public boolean getUsePoolThread() {
                return true;
            }

            @Override
            public void onCancel() {
                super.onCancel();
                Message msg = new Message();
                msg.state = MESSAGE_FAILED;
                msg.bookId = bookId;
                notifyStateChanged(msg);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                //完全无法区分html与json格式是否为电子书信息, 小于200字节都读出来
                if (file.length() < 200) {
                    try {
                        String infoText = EBookUtils.readFile(file.getPath());
                        JSONObject infoObject = new JSONObject(infoText);
                        int errorCode = infoObject.getInt("code");
                        //根据返回的errorCode判断
                        if (isDangDangErrorCode(errorCode)) {
                            logDebug("Download Success Called with error code: " + errorCode + " bookId: " + bookId);
                            JSONResponseThrowable error= new JSONResponseThrowable(errorCode, infoObject);
                            // The error goes through onFailure so the listener gets the JSON
                            // object and its code, and the body file is deleted so it is not kept
                            // as a book.
                            onFailure(statusCode, headers, error , file);
                            file.delete();
                            return;
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "Exception Caught in startDownload onSuccess() ", e);
                    } finally {
                        removeDownloadState(bookId);
                    }
                } else {
                    //判断电子书是否是网页或者文件是否完整
                    if (isHtmlResponse(headers)) {
                        onFailure(statusCode, headers, new Throwable("Invalid Response!!!"), file);
                        file.delete();
                        return;
                    }
                    // The size is checked only when Content-Range gave a total. For example, a
                    // total of 4096 with 3000 bytes on disk is reported as interrupted, and the
                    // temp file is kept for a later resume.
                    int contentLength = getContentLength(headers);
                    if (contentLength > 0 && file.length() != contentLength) {
                        onFailure(statusCode, headers, new Throwable("File Download is interrupted bookId: " + bookId), file);
                        return;
                    }
                }
                //下载完成后的文件名称
                final String newFilePath = getContentFilePath(bookId, false, tryToRead);
                Log.d(TAG, "Download Success bookId: " + bookId + " tmp file path: " + tmpFilePath + " new file path: " + newFilePath + " file size:" + file.length());
                // Renaming .tmp to .epub marks the book as finished. The size saved comes from
                // Content-Range and is -1 when that header is absent.
                moveFile(tmpFilePath, newFilePath);
                saveDownloadedBook(bookId, getContentLength(headers), newFilePath);
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                logDownloadFailure("Download Failed", throwable);
                Message msg = new Message();
                msg.state = MESSAGE_FAILED;
                //网络正常，出错时包含statusCode与throwable的抽象内容
                if (throwable instanceof JSONResponseThrowable) {
                    // A JSON error passes the whole object as tag along with its code; any other
                    // throwable passes its text and INVALID_ERROR_CODE.
                    JSONObject errorInfo = ((JSONResponseThrowable) throwable).getErrorJsonObject();
                    msg.tag = errorInfo;
                    msg.errorCode = ((JSONResponseThrowable) throwable).getErrorCode();
                    Log.d(TAG, "Download Failed bookId: " + bookId + " statusCode: " + statusCode + " reason: " + errorInfo.toString());
                } else {
                    msg.tag = throwable.toString();
                    msg.errorCode = INVALID_ERROR_CODE;
                    Log.d(TAG, "Download Failed bookId: " + bookId + " statusCode: " + statusCode + " reason: " + msg.tag);
                }
                // The state is cleared before notifying, so a listener that retries at once is not
                // rejected by tryAddDownloadUrl.
                removeDownloadState(bookId);
                msg.bookId = bookId;
                notifyStateChanged(msg);
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                if (bytesWritten > totalSize) {
                    Log.e(TAG, "bytesWritten >= totalSize bytesWritten: " + bytesWritten + " totalSize: " + totalSize);
                } else {
                    // The percentage is truncated toward zero, so 512 of 2048 bytes gives 25; an
                    // unknown total (0 or less) gives -1.
                    int progress = (int)(totalSize > 0 ? (float)bytesWritten / totalSize * 100.0F : -1.0F);
                    Message msg = new Message();
                    msg.state = MESSAGE_PROGRESS;
                    msg.progress = progress;
                    msg.bookId = bookId;
                    notifyStateChanged(msg);
                }
            }
        };
        synchronized (requestHandles) {
            // A new key object is created on each start, so starting a book again adds another
            // entry instead of replacing the old one.
            requestHandles.put(new DownloadParameters(bookId, tryToRead, mediaId, url),
                    deviceClient.get(context, url, responseHandler));
        }
        // Only starts from checkAndShowDialogForDownload can pass true here; startDownload always
        // passes false.
        if (requestedFromMobileNetwork) {
            mobileDownloadList.add(bookId);
        }

        if (!EBookUtils.isBookCertExit(mediaId, !tryToRead)){
            LogUtils.d("证书不存在，下载证书");
            String downloadPath = getContentFilePath(bookId, false, tryToRead);
            // The certificate is requested only when EBookUtils reports none for this media id and
            // type. The request runs as its own task and does not wait for the book download.
            getBookCert(mediaId, EBookUtils.getIMEI(context), authorityManager.getUid(), !tryToRead, bookId, downloadPath);
        }
    }

    /**
     * Returns true only when the first Content-Type header's first element parses to text/html;
     * with no Content-Type header it returns false.
     */
    private boolean isHtmlResponse(Header[] headers){
        boolean result = false;
        for (Header header : headers) {
            if (header != null && "Content-Type".equalsIgnoreCase(header.getName()) && header.getElements().length > 0) {
                result = MimeType.get(header.getElements()[0].getName()) == MimeType.TEXT_HTML;
                break;
            }
        }
        return result;
    }

    /**
     * Cancels the first request registered for the book, then forgets that key and the book's URL;
     * any other keys for the same book stay. cancel(true) lets the library interrupt a running
     * request, which then reports through onCancel.
     */
    public void cancelDownload(long bookId){
        if (requestHandles != null && requestHandles.size() > 0) {
            DownloadParameters target = null;
            for (DownloadParameters key : requestHandles.keySet()) {
                if (key.bookId == bookId) {
                    target = key;
                    break;
                }
            }
            if (target != null) {
                RequestHandle handle = requestHandles.get(target);
                if (handle != null) {
                    handle.cancel(true);
                }
                requestHandles.remove(target);
                downloadUrls.remove(bookId);
            }
        }
    }

    /**
     * Cancels every request whose book id is not in exceptionList; a null list cancels all.
     * Entries with a live handle remain in requestHandles, but the URL is always dropped so
     * tryAddDownloadUrl accepts it again on restart.
     */
    public void stopAllOtherDownload(List<Long> exceptionList) {
        if (requestHandles != null && requestHandles.size() > 0) {
            for (DownloadParameters key : requestHandles.keySet()) {
                if (exceptionList != null && exceptionList.contains(key.bookId) )
                {
                    continue;
                }
                final RequestHandle handle = requestHandles.get(key);
                if (handle != null) {
                    handle.cancel(true);
                } else {
                    //状态不正常
                    synchronized (lock) {
                        requestHandles.remove(key);
                        downloadUrls.remove(key.bookId);
                    }
                }
                synchronized (lock) {
                    downloadUrls.remove(key.bookId);
                }
            }
        }
    }

    /**
     * Restarts each stored download except currentBookId and skips any whose URL is already
     * registered. Restarts are never counted as mobile downloads.
     */
    public void startAllOtherDownload(long currentBookId) {
        if (requestHandles != null && requestHandles.size() > 0) {
            for (DownloadParameters key : requestHandles.keySet()) {
                if (key.bookId != currentBookId) {
                    String url = key.url;
                    if (!tryAddDownloadUrl(key.bookId, url)) {
                        startDownload(url, key.bookId, key.mediaId, key.tryToRead);
                    }
                }
            }
        }
    }

    /**
     * Builds EBooks/<bookId>[_TTR].<tmp|epub> under sBookPath. For example, an unfinished trial of
     * book 42 gives .../EBooks/42_TTR.tmp and a finished full copy gives .../EBooks/42.epub. The
     * directory is created on first use as a side effect.
     */
    public static String getContentFilePath(long bookId, boolean isTemp, boolean isTry){
        String filePath = sBookPath + "/EBooks/";
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        String extension = isTemp ? ".tmp" : ".epub";
        return new StringBuilder().append(file.getAbsolutePath()).append(File.separator)
                .append(bookId).append(isTry ? "_TTR" : "")
                .append(extension).toString();
    }

    /**
     * Removes both the full and the trial finished files; temp files are left in place.
     */
    public static void deleteDangDangBookFile(long bookId){
        File file = new File(getContentFilePath(bookId, false, false));
        if (file.exists()){
            file.delete();
        }
        File tryToReadFile = new File(getContentFilePath(bookId, false, true));
        if (tryToReadFile.exists()) {
            tryToReadFile.delete();
        }
    }

    /**
     * Removes both certificate types for the media id and logs each delete result.
     */
    public static void deleteDangDangCertFile(String mediaId){
        String certFile = getBookCertPath(mediaId,true);
        String tryCertFile = getBookCertPath(mediaId,false);
        File certF = new File(certFile);
        if (certF.exists()) {
            LogUtils.i("删除当当证书," + certFile +" result:" + certF.delete());
        }
        File tryCertF = new File(tryCertFile);
        if(tryCertF.exists()){
            LogUtils.i("删除当当证书," + tryCertFile +" result:" + tryCertF.delete());
        }
    }

    /**
     * A missing source or a directory is only logged, and nothing is moved.
     */
    private void moveFile(String fromPath, String toPath) {
        File srcFile = new File(fromPath);
        if (!srcFile.exists() || srcFile.isDirectory()) {
            LogUtils.e("File does not exist: " + fromPath);
        } else {
            srcFile.renameTo(new File(toPath));
        }
    }

    /**
     * There is a single listener slot, and messages are dropped when it is empty.
     */
    private void notifyStateChanged(Message msg){
        if (stateListener != null){
            stateListener.onDangDangBookStateChanged(msg);
        }
    }

    @Override
    public void stopAll() {
        logDebug("stopAll");
        stopAllOtherDownload(null);
    }

    public void stopAllInMobileNetwork(){
        logDebug("stopAllInMobileNetwork");
        stopAllOtherDownload(mobileDownloadList);
    }

    @Override
    public void startAll() {
        logDebug("startAll");
        //-1从不过滤的id
        startAllOtherDownload(-1);
    }

    /**
     * Cancels everything first, then empties all three collections under lock, so startAll has no
     * stopped entry left to restart.
     */
    public void clearDownloadList(){
        stopAllOtherDownload(null);
        synchronized (lock) {
            requestHandles.clear();
            downloadUrls.clear();
            mobileDownloadList.clear();
        }
    }

    public interface OnDangDangBookStateChangedListener{
        void onDangDangBookStateChanged(Message msg);
    }

    /**
     * Only one listener is kept: a new one replaces the old, and null is ignored.
     */
    public void addOnDangDangBookStateChangedListener(OnDangDangBookStateChangedListener listener){
        if (listener != null){
            stateListener = listener;
        }
    }

    /**
     * Clears the slot only if the given listener is the current one, so an old owner cannot remove
     * a newer listener.
     */
    public void removeOnDangDangBookStateChangedListener(OnDangDangBookStateChangedListener listener){
        if (listener == stateListener){
            stateListener = null;
        }
    }

    /**
     * Starts a background task that fetches the certificate for the media id, passing six strings
     * in the order GetBookCertTask reads them. isFull picks the _full or _part type, and id and
     * filePath are used to update the bookshelf record on success.
     */
    public void getBookCert(final String mediaId, String deviceId, String salerUserId, final boolean isFull, long id, String filePath){
        final String _cert_type = isFull?"_full":"_part";
        final String key = mediaId + _cert_type ;
        //存在对应的任务
        if(certDownloadKeys.containsKey(mediaId + key )) {
            LogUtils.d("证书下载任务已存在");
        }else {
            GetBookCertTask getBookCertTask = new GetBookCertTask();
            getBookCertTask.execute(mediaId, deviceId, salerUserId, _cert_type, String.valueOf(id), filePath);
            // The key is recorded after execute, and the task removes it when it finishes.
            certDownloadKeys.put(key,true);
        }
    }

    /**
     * Carries a store error code and the full JSON body from the download handler's onSuccess to
     * its onFailure.
     */
    public static class JSONResponseThrowable extends Throwable{

        private int errorCode;
        private JSONObject errorJson;

        public JSONResponseThrowable(int errorCode, JSONObject errorObject) {
            super();
            this.errorCode = errorCode;
            this.errorJson = errorObject;
        }

        public JSONObject getErrorJsonObject() {
            return errorJson;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    /**
     * Each attempt POSTs a JSON body to the configured certificate URL and reads one line of JSON
     * back. On code 0 with a non-empty cert it writes the file, updates the record and reports
     * success. Up to RETRY_DEFAULT_COUNT attempts are made, RETRY_DEFAULT_INTERVAL apart, before a
     * failure with ERROR_CODE_CERTIFICATE_DOWNLOAD_FAIL is sent.
     */
    public class GetBookCertTask extends AsyncTask<String, Void, Boolean>{

        public static final int GET_CERT_SUCCESS_CODE = 0;

        @Override
        protected Boolean doInBackground(String... strings) {
            //mediaId,deviceId,salerUserId,certType,bookId,filePath
            if(strings == null || strings.length != 6){
                Log.e("wtf","参数少了");
            }else {
                String mediaId = strings[0];
                String deviceId = strings[1];
                String salerUserId = strings[2];
                // The type suffix becomes a flag again; anything other than _full counts as a
                // partial certificate.
                boolean isFull = TextUtils.equals(strings[3],"_full");
                long id = Long.parseLong(strings[4]);
                String filePath = strings[5];

                String errorMessage = null;
                DataOutputStream out = null;
                BufferedReader reader = null;
                // The JSON body carries isFull and checkSum, but the checksum string below covers
                // neither. Its fields are joined in alphabetical order, and salerUserId is added
                // only for a non-default user.
                Map<String,Object> paramMap = new HashMap<>();
                paramMap.put("deviceKey", EBookUtils.getPublicKey());
                paramMap.put("mediaId", mediaId);
                paramMap.put("deviceId", deviceId);
                paramMap.put("isFull", isFull);
                paramMap.put("salerId", getSaleId());
                paramMap.put("encryptionKey", getEncryptionKey());
                if(!TextUtils.equals(salerUserId,AuthorityManager.DEFAULT_USER_ID_STR)) {
                    paramMap.put("salerUserId", salerUserId);
                }
                String param = "deviceId=" + deviceId +
                        "&deviceKey=" + EBookUtils.getPublicKey() +
                        "&encryptionKey=" + getEncryptionKey() +
                        "&mediaId=" + mediaId +
                        "&salerId=" + getSaleId() ;
                if(!TextUtils.equals(salerUserId,AuthorityManager.DEFAULT_USER_ID_STR)){
                    param += "&salerUserId=" + salerUserId;
                }
                String checkSum = CipherUtils.getCheckSum(param);
                paramMap.put("checkSum",checkSum);
                final String paramString = new Gson().toJson(paramMap);

                URL url;
                HttpURLConnection httpConnection;
                for (int i = 0; i < RETRY_DEFAULT_COUNT; i++) {
                    try {
                        String certUrl = serverConfigManager.getDangCertDownloadUrl();
                        if (TextUtils.isEmpty(certUrl)) {
                            LogUtils.e("配置项未初始化完成");
                            return true;
                        }
                        url = new URL(certUrl);
                        httpConnection = (HttpURLConnection) url.openConnection();
                        httpConnection.setRequestMethod("POST");
                        httpConnection.setDoOutput(true);
                        out = new DataOutputStream(httpConnection.getOutputStream());
                        out.writeBytes(paramString);
                        out.flush();
                        out.close();

                        InputStream response = httpConnection.getInputStream();
                        reader = new BufferedReader(new InputStreamReader(response));
                        // Only the first line of the response is parsed.
                        errorMessage = reader.readLine();
                        reader.close();

                        if (!TextUtils.isEmpty(errorMessage)) {
                            JSONObject certObject = new JSONObject(errorMessage);
                            int code = certObject.getInt("code");
                            // For a nonzero code the server's msg replaces the text, so the retry
                            // log shows it.
                            if (code != GET_CERT_SUCCESS_CODE) {
                                errorMessage = certObject.getString("msg");
                            }
                            JSONObject dataObject = certObject.getJSONObject("data");
                            String cert = dataObject.getString("cert");
                            if (code == GET_CERT_SUCCESS_CODE && !TextUtils.isEmpty(cert)) {
                                //保存证书文件
                                writeCertFile(cert, getBookCertPath(mediaId,isFull));

                                Message msg = new Message();
                                msg.state = MESSAGE_SUCCESS;
                                // When the user has a bookshelf record, its path is set and its
                                // fileSize set to -1; otherwise the path travels in the message
                                // instead. The arg marks that a forced refresh is allowed.
                                BookshelfRecord bookRecord = BookshelfRecord.loadUserMZBook(id, authorityManager.getUid());
                                if (bookRecord != null) {
                                    bookRecord.path = filePath;
                                    bookRecord.fileSize = -1;
                                    bookRecord.save();
                                } else {
                                    msg.filePath = filePath;
                                }
                                msg.arg = MESSAGE_ARG2_FORCE_REFRESH;
                                msg.bookId = id;
                                notifyStateChanged(msg);
                                // Removes the same key getBookCert recorded, which is mediaId plus
                                // the type suffix.
                                certDownloadKeys.remove(mediaId+strings[3]);

                                return true;
                            }
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //sleep
                    try {
                        Thread.sleep(RETRY_DEFAULT_INTERVAL);
                        LogUtils.d("获取证书失败，准备重试" + (errorMessage != null ? errorMessage : ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //重试次数用完仍未成功，通知下载失败
                Message msg = new Message();
                msg.state = MESSAGE_FAILED;
                msg.bookId = id;
                msg.errorCode = ERROR_CODE_CERTIFICATE_DOWNLOAD_FAIL;
                notifyStateChanged(msg);
                certDownloadKeys.remove(mediaId+strings[3]);
            }
            return false;
        }
    }

    /**
     * Puts the mediaId file with its _full or _part suffix into the directory that Constant gives
     * for the application context.
     */
    @NonNull
    private static String getBookCertPath( String mediaId,boolean isFull){
        //证书路径: mediaId_full 或 mediaId_part
        String fileName = Constant.getDangBookCertDir(Abase.getContext()) + File.separator + mediaId + (isFull ? "_full" : "_part");
        return  fileName ;
    }
    /**
     * Converts the cert string to bytes with EBookUtils and writes them. An IOException deletes
     * any partly written file, and the stream is closed in every case.
     */
    private static void writeCertFile(String cert, String filePath){
        FileOutputStream fileOutStream = null;
        byte[] buffer;
        try {
            buffer = EBookUtils.convertBookCertToBytes(cert);
            fileOutStream = new FileOutputStream(filePath);
            fileOutStream.write(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }finally {
            if (fileOutStream != null){
                try {
                    fileOutStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true when the URL is already registered under any book, so the caller must not start
     * it again. Otherwise it records bookId to url and returns false. The check is on values, so
     * two books sharing one URL cannot both be registered.
     */
    private boolean tryAddDownloadUrl(long bookId, String url){
        synchronized (lock) {
            if (downloadUrls.values().contains(url)){
                logDebug("checkAndShowDialogForDownload url:" + url + " is already in download list");
                return true;
            }else {
                downloadUrls.put(bookId, url);
                return false;
            }
        }
    }

    /**
     * Returns false when storage is low, the path is empty, or the finished file already matches
     * the stored size, and true in every other case. A book that is not fully purchased uses the
     * _TTR trial paths and the trial flag throughout.
     */
    public boolean checkAndShowDialogForDownload(final Activity mActivity,
        final AuthorityManager authorityManager, final long bookId,
        final String mediaId, final NetworkManager.NetworkType networkType, final ColorProfile colorProfile,
        final Runnable onComplete) {
        final boolean purchasedCompleteBook = purchaseManager.isBookFullPurchased(bookId);
        if(EBookUtils.showLowStorageOnUIThread(mActivity, colorProfile != null)){
            return false;
        }
        final String filePath = getContentFilePath(bookId, false, !purchasedCompleteBook);
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        final String downloadUrl = buildDangDownloadUrl(mediaId, !purchasedCompleteBook,
                EBookUtils.getIMEI(mActivity), authorityManager.getUid());
        if (TextUtils.isEmpty(downloadUrl)) {
            LogUtils.e("配置项未初始化完成");
            return true;
        }
        // A URL already being downloaded stops here without a second request.
        if (tryAddDownloadUrl(bookId, downloadUrl)) {
            return true;
        }

        logDebug("checkAndShowDialogForDownload purchasedCompleteBook: " + purchasedCompleteBook + " filePath: " + filePath + " downloadUrl: " + downloadUrl);
        // Handed to downloadBook; it runs the caller's onComplete and then clears the book's
        // state.
        final Runnable finishedCallback = new Runnable() {
            @Override
            public void run() {
                onComplete.run();
                removeDownloadState(bookId);
            }
        };

        final File dstFile = new File(filePath);
        String tmpFilePath = getContentFilePath(bookId, true, !purchasedCompleteBook);
        // Bytes already in the temp file are subtracted from the total so downloadBook gets what
        // is left; 10000 total with 4000 on disk gives 6000.
        final long downloadedLength = new File(tmpFilePath).length();
        BookshelfRecord bookRecord = BookshelfRecord.loadUserMZBook(bookId, this.authorityManager.getUid());
        // Without a stored positive size, the size is first asked from the server and the rest
        // happens in the callback, so this branch returns true before anything is downloaded.
        if (bookRecord == null || bookRecord.fileSize <= 0) {
            requestFileSize(downloadUrl, bookId, new onFileSizeRequested() {
                @Override
                public void onFileSizeRequested(final int fileSize) {
                    // A finished file of exactly the reported size counts as complete and is saved
                    // without downloading.
                    if (dstFile.exists() && dstFile.length() == fileSize) {
                        saveDownloadedBook(bookId, fileSize, dstFile.getAbsolutePath());
                    } else {
                        if (DangDangBookDownloadManager.this.downloadBook(
                            mActivity, new checkDownloadNetworkCallback() {
                                @Override
                                public void run() {
                                    startDownloadTask(downloadUrl, bookId, mediaId, !purchasedCompleteBook,
                                            getInMobileNetwork());
                                }
                            }, finishedCallback, fileSize - downloadedLength, colorProfile, networkType)){
                        }
                    }
                }
            });
            return true;
        } else {
            // Same check against the stored size; it returns false because nothing needs
            // downloading.
            if (dstFile.exists() && dstFile.length() == bookRecord.fileSize) {
                saveDownloadedBook(bookId, bookRecord.fileSize, filePath);
                return false;
            }else {
                if (!downloadBook(mActivity, new checkDownloadNetworkCallback() {
                    @Override
                    public void run() {
                        startDownloadTask(downloadUrl, bookId, mediaId,
                                !purchasedCompleteBook, getInMobileNetwork());
                    }
                }, finishedCallback, bookRecord.fileSize - downloadedLength, colorProfile, networkType)) {
                    // If downloadBook returns false, the URL registered above is dropped so a
                    // later attempt is not rejected as a duplicate.
                    removeDownloadState(bookId);
                }

                return true;
            }
        }
    }

    /**
     * Updates the user's bookshelf record when one exists, clears the download state, then sends
     * MESSAGE_SUCCESS with the path. The listener therefore sees the state already cleared.
     */
    private void saveDownloadedBook(long bookId, int fileSize, String filePath) {
        final Message msg = new Message();
        msg.state = MESSAGE_SUCCESS;

        BookshelfRecord bookRecord = BookshelfRecord.loadUserMZBook(bookId, authorityManager.getUid());
        if (bookRecord != null) {
            bookRecord.path = filePath;
            bookRecord.fileSize = fileSize;
            bookRecord.save();
        }
        msg.filePath = filePath;
        msg.bookId = bookId;

        removeDownloadState(bookId);

        notifyStateChanged(msg);
    }

    /**
     * Runs on mDownloadActionExecutor. A HEAD request with Range bytes=0- asks the server for a
     * Content-Range, whose total getContentLength reads. A failure clears the book's state and
     * sends MESSAGE_FAILED with the throwable's text as tag.
     */
    private void requestFileSize(final String url, final long bookId, final onFileSizeRequested callback) {
        mDownloadActionExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AsyncHttpClient userSyncClient = httpClientManager.getUserSyncClient();
                // The Range header is added to the shared client itself, not only to this request.
                userSyncClient.addHeader("Range", "bytes=0-");

                AsyncHttpResponseHandler fileInfoResponseHandler = new AsyncHttpResponseHandler(true){
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        int fileSize = getContentLength(headers);
                        callback.onFileSizeRequested(fileSize);
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        Log.d(TAG, "requestFileSizeFromNetwork Failed ", throwable);
                        Message msg = new Message();
                        msg.state = MESSAGE_FAILED;
                        msg.tag = throwable.toString();
                        removeDownloadState(bookId);
                        msg.bookId = bookId;
                        notifyStateChanged(msg);
                    }
                };
                userSyncClient.head(url, fileInfoResponseHandler);
            }
        });
    }

    /**
     * Reads the total after the last slash in Content-Range, so "bytes 0-1023/4096" gives 4096. A
     * total that fails to parse is logged and the search goes on; with no such header the result
     * is -1.
     */
    public static int getContentLength(Header[] headers){
        int fileSize = -1;
        for (Header header : headers) {
            if ("Content-Range".equalsIgnoreCase(header.getName())) {
                String[] splits = header.getElements()[0].getName().split("/");
                if (splits.length < 1) {
                    return fileSize;
                }
                String stringSize = splits[splits.length - 1];
                try {
                    return Integer.parseInt(stringSize);
                } catch (NumberFormatException e) {
                    Log.d(TAG, "NumberFormatException in getContentLength() parsing " + stringSize);
                }
            }
        }
        return fileSize;
    }
    /**
     * True for exactly the five store error constants declared at the top.
     */
    public static boolean isDangDangErrorCode(int errorCode) {
        return (errorCode == DangDangBookDownloadManager.DANGDANG_RESPONSE_ERROR_BOOK_UNPAID ||
                errorCode == DangDangBookDownloadManager.DANGDANG_RESPONSE_ERROR_BOOK_NOT_EXIST ||
                errorCode == DangDangBookDownloadManager.DANGDANG_RESPONSE_ERROR_OFF_SHELF ||
                errorCode == DangDangBookDownloadManager.DANGDANG_RESPONSE_ERROR_TOO_MUCH_DEVICE) ||
                errorCode == DangDangBookDownloadManager.DANGDANG_PARAMETER_ERROR;
    }

    @NonNull
    protected String buildDangDownloadUrl( String mediaId, boolean isFull, String deviceId, String salerUserId) {
        final StringBuilder builder = new StringBuilder();
        String downloadUrl = serverConfigManager.getDangBookDownloadUrl();
        if (TextUtils.isEmpty(downloadUrl)){
            return null;
        }
        builder.append(downloadUrl);
        builder.append("?");
        //获取salerId,encryKey,
        String param = "deviceId=" + deviceId +
                "&encryptionKey=" + getEncryptionKey() +
                "&isFull=" + !isFull +
                "&mediaId=" + mediaId +
                "&salerId=" + getSaleId();

        boolean isNotDefaultUserId = !TextUtils.equals(AuthorityManager.DEFAULT_USER_ID_STR, salerUserId);
        if(isNotDefaultUserId){
            param += "&salerUserId=" + salerUserId;
        }
        String checkSum = CipherUtils.getCheckSum(param);

        builder.append("salerId").append("=").append(getSaleId());
        if(isNotDefaultUserId) {
            builder.append("&").append("salerUserId").append("=").append(salerUserId);
        }
        builder.append("&").append("mediaId").append("=").append(mediaId)
                .append("&").append("isFull").append("=").append(!isFull)
                .append("&").append("checkSum").append("=").append(checkSum)
                .append("&").append("deviceId").append("=").append(deviceId);
        return builder.toString();
    }
    private String getSaleId(){
        return serverConfigManager.getDangSaleID();
    }
    private String getEncryptionKey(){
        return serverConfigManager.getDangEncryKey();
    }
}
