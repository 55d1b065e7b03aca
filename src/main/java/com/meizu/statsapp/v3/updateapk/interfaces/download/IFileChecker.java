/*
 * Declares how a downloaded file is checked against an expected size, full MD5 and partial MD5, by
 * file data and by HTTP content length.
 */
package com.meizu.statsapp.v3.updateapk.interfaces.download;

import com.meizu.update.filetransfer.retry.FileCheckResult;

public interface IFileChecker {
    long getCheckFileSize();

    String getCheckMd5();

    String getCheckPartialMd5();

    void enableCheck(boolean enableCheckAfterDownload);

    FileCheckResult checkFileDataInfo(String path);

    FileCheckResult checkHttpContentLength(long contentDataLength, long receivedLength);

    boolean isFileLengthMatch(long length);

    boolean isFileDataMatch(String path);
}
