/*
 * Validates a downloaded plugin file against an expected size and MD5, with the checks chosen by a
 * bit mask of modes. Before a download, checkHttpContentLength adds the bytes already present to
 * the server's reported length and compares the sum with the expected size; when the server
 * reports no length, it defers the length check by setting needLengthCheck. After the download,
 * checkFileDataInfo tries a whole-file or head-and-tail MD5 and falls back to the deferred length
 * check only when no MD5 check ran. enableCheck(false) makes both checks report success.
 * checkHttpContentLength must therefore run before checkFileDataInfo for the length fallback to
 * happen.
 */
package com.meizu.update.filetransfer.retry;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.update.util.Loger;
import com.meizu.update.util.Md5Helper;
import com.meizu.update.util.Utility;

public class PluginFileChecker implements IFileChecker {
    /**
     * Bit flags combined in checkMode; for example, a mode of 5 enables the length check and the
     * head-and-tail MD5 check.
     */
    private static final int CHECK_MODE_FILE_LENGTH = 1;
    private static final int CHECK_MODE_FILE_MD5_WHOLE = 1 << 1;
    private static final int CHECK_MODE_FILE_MD5_HEAD_TAIL = 1 << 2;

    private Context context;
    private int checkMode;
    private long fileSize;
    private String md5;
    private boolean enabled = true;
    /**
     * Set when no content length was reported, and cleared once the fallback length check has run.
     */
    private boolean needLengthCheck = false;

    public PluginFileChecker(Context context, int checkMode, long fileSize, String partialMd5) {
        this.context = context;
        this.checkMode = checkMode;
        this.fileSize = fileSize;
        this.md5 = partialMd5;

        this.logError("Checker limit:" + this.toString());
    }

    @Override
    public boolean isFileLengthMatch(long fileLen) {
        return this.checkHttpContentLength(0L, fileLen).isMatch();
    }

    @Override
    public boolean isFileDataMatch(String filePath) {
        return this.checkFileDataInfo(filePath).isMatch();
    }

    @Override
    public String getLogVersion() {
        return null;
    }

    @Override
    public void enableCheck(boolean enable) {
        this.enabled = enable;
    }

    @Override
    public FileCheckResult checkHttpContentLength(long beforeLength, long httpContentLength) {
        if (enabled) {
            // 服务器未返回 Content-Length 时，改为在下载完成后检查文件长度
            needLengthCheck = httpContentLength <= 0L;

            // Example: 500 bytes already on disk plus a reported 1500 gives 2000, which passes
            // when fileSize is 2000.
            long fileLength = beforeLength + httpContentLength;
            // A non-positive fileSize means no expected size is known, so the length comparison is
            // skipped.
            if (fileSize > 0L && !needLengthCheck && hasMode(CHECK_MODE_FILE_LENGTH) && (fileLength != fileSize)) {
                String errMsg = "File length not match(" + fileSize + "->" + fileLength + ")";
                this.logError(errMsg);
                return FileCheckResult.instanceErrorResult(errMsg);
            }
        }
        return FileCheckResult.instanceSuccessResult();
    }


    @Override
    public FileCheckResult checkFileDataInfo(String filePath) {
        if (!enabled) {
            return FileCheckResult.instanceSuccessResult();
        }

        // 首先如果配置了 md5 的话，就检查 md5 是否一致
        boolean checkPartialMd5 = false;
        if (!TextUtils.isEmpty(md5)) {
            // When both MD5 modes are set, only the whole-file hash is checked.
            if (hasMode(CHECK_MODE_FILE_MD5_WHOLE)) {
                // 检查完整的 md5
                String md5sum = Md5Helper.md5sum(filePath);
                if (!md5.equalsIgnoreCase(md5sum)) {
                    String errMsg = "Whole md5 not match(" + md5 + "->" + md5sum + ")";
                    this.logError(errMsg);
                    return FileCheckResult.instanceErrorResult(errMsg);
                }
                checkPartialMd5 = true;
            } else if (hasMode(CHECK_MODE_FILE_MD5_HEAD_TAIL)) {
                // 检查部分 md5
                String md5sum = Md5Helper.md5sumHeadTail(filePath, 1024 * 1024);
                if (!md5.equalsIgnoreCase(md5sum)) {
                    String errMsg = "HeadTail md5 not match(" + md5 + "->" + md5sum + ")";
                    this.logError(errMsg);
                    return FileCheckResult.instanceErrorResult(errMsg);
                }
                checkPartialMd5 = true;
            }
        }

        // 如果没有配置 Md5 检查方式，就只好使用文件长度来检查了
        if (!checkPartialMd5 && fileSize > 0L && needLengthCheck && hasMode(CHECK_MODE_FILE_LENGTH)) {
            // 文件长度只在此检查一次
            needLengthCheck = false;

            long fileLength = Utility.getFileLength(filePath);
            // A file length of 0 is not treated as a mismatch.
            if (fileLength > 0L && (fileLength != fileSize)) {
                String errMsg = "Download File length not match(" + fileSize + "->" + fileLength + ")";
                this.logError(errMsg);
                return FileCheckResult.instanceErrorResult(errMsg);
            }
        }

        return FileCheckResult.instanceSuccessResult();
    }

    @Override
    public String getCheckMd5() {
        // Both MD5 getters read the same field, so the mode decides which of them returns it.
        return !TextUtils.isEmpty(md5) && hasMode(CHECK_MODE_FILE_MD5_WHOLE) ? md5 : null;
    }

    @Override
    public String getCheckPartialMd5() {
        return !TextUtils.isEmpty(md5) && hasMode(CHECK_MODE_FILE_MD5_HEAD_TAIL) ? md5 : null;
    }

    @Override
    public long getCheckFileSize() {
        return fileSize > 0 && hasMode(CHECK_MODE_FILE_LENGTH) ? fileSize : 0L;
    }

    private boolean hasMode(int checkMode) {
        // True when any bit of the given flag is set in the configured mask.
        return (this.checkMode & checkMode) > 0;
    }

    @Override
    public String toString() {
        String verify_mode = "";
        if (hasMode(CHECK_MODE_FILE_LENGTH)) {
            verify_mode += "size ";
        }

        if (hasMode(CHECK_MODE_FILE_MD5_HEAD_TAIL)) {
            verify_mode += "1mmd5";
        }

        if (hasMode(CHECK_MODE_FILE_MD5_WHOLE)) {
            verify_mode += "md5";
        }

        return "verify_mode=" + verify_mode + ",size=" + fileSize + ",md5=" + md5;
    }

    private void logError(String log) {
        Loger.e(log);
    }
}
