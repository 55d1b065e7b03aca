/*
 * Storage contract for download records, used to restore, update and delete them.
 */
package com.lanrera.android.downloader;

import java.util.List;

interface RecordStore {
    /**
     * 读取所有下载记录
     */
    List<DownloadRecord> loadRecords();

    /**
     * 更新指定下载记录
     */
    void updateRecord(DownloadRecord record);

    /**
     * 删除指定下载记录
     */
    int removeRecord(DownloadRecord record);
}
