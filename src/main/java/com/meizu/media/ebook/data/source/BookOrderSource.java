package com.meizu.media.ebook.data.source;

import android.support.annotation.NonNull;

import com.meizu.media.ebook.data.BookOrderRecord;

import java.util.List;
import java.util.Map;

/**
 * 书籍订阅相关数据存储操作的统一接口。
 */
public interface BookOrderSource {

    /**
     * 访问订阅记录集合的回调接口
     */
    interface LoadRecordsCallback{

        /**
         * 记录已经得到
         *
         * @param records 订阅记录
         */
        void onRecordsLoaded(List<BookOrderRecord> records);

        /**
         * 没有数据
         */
        void onDataNotAvailable();
    }

    /**
     * 查找订阅记录的回调接口
     */
    interface GetRecordCallback{

        /**
         * 获取订阅记录
         *
         * @param record 订阅记录
         */
        void onRecordLoaded(BookOrderRecord record);

        /**
         * 没有数据
         */
        void onDataNotAvailable();
    }

    /**
     * 保存一条订阅记录。
     * @param record 要保存的记录
     */
    void saveRecord(@NonNull BookOrderRecord record);

    /**
     * 删除所有订阅记录
     */
    void deleteAllRecord();

    /**
     * 根据书ID和用户id删除指定的书订阅记录
     * @param bookId 书ID
     * @param userId 用户id
     */
    void deleteRecord(long bookId,String userId);

    /**
     * 获取指定书的订阅记录列表，通过回调传回结果。
     *
     * @param bookId 书的ID
     * @param callback 结果回调
     */
    void loadRecords(long bookId,@NonNull LoadRecordsCallback callback);

    /**
     * 获取指定书和用户的订阅记录，通过回调传回结果。
     *
     * @param bookId 书的ID
     * @param userId 用户ID
     * @param callback 结果回调
     */
    void loadRecord(long bookId, @NonNull String userId, @NonNull GetRecordCallback callback);

    /**
     * 获取指定书的订阅记录（同步接口）。
     *
     * @param bookId 书的ID
     * @param userId 用户ID
     */
    BookOrderRecord loadRecordBlock(long bookId, @NonNull String userId);

    /**
     * 获取用户的全部订阅记录列表。
     *
     * @param userId 用户ID
     */
    List<BookOrderRecord> loadUserOrderRecords(@NonNull String userId);

    /**
     * 获取用户全订阅的书籍记录。
     *
     * @param userId 用户ID
     */
    Map<Long,BookOrderRecord> loadUserFullPurchasedBooks(@NonNull String userId);

    /**
     * 释放相关资源。比如内存缓存等。
     */
    void release();

}
