/*
 * Room data-access interface for reading-time statistics, spread over the read_time,
 * total_read_time and read_history tables. Lookups select by uid and optionally by day, inserts
 * replace a row whose key already exists, and updates and deletes match stored rows by the
 * entity's key.
 */
package com.lanrera.zxbook.reader.stats;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface ReadTimeDao {
    /**
     * There is no ORDER BY, so when a uid has several rows, which one comes back is not fixed.
     */
    @Query("SELECT * from read_time WHERE uid = :uid LIMIT 1")
    ReadTime findByUid(long uid);

    /**
     * When a user has several read_time rows for one day, the one with the latest endTime is
     * returned.
     */
    @Query("SELECT * from read_time WHERE uid = :uid AND day = :day ORDER BY endTime DESC LIMIT 1")
    ReadTime findByUidAndDay(long uid, String day);

    @Query("SELECT * from total_read_time WHERE uid = :uid AND day = :day LIMIT 1")
    TotalReadTime findTotalByUidAndDay(long uid, String day);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertReadTime(ReadTime readTime);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertTotalReadTime(TotalReadTime totalReadTimes);

    @Update
    void updateReadTime(ReadTime readTime);

    @Update
    void updateTotalReadTime(TotalReadTime totalReadTimes);

    @Query("SELECT * from read_history WHERE uid = :uid")
    List<ReadHistory> getHistoryByUid(long uid);

    @Query("SELECT * from total_read_time WHERE uid = :uid")
    List<TotalReadTime> getTotalByUid(long uid);

    @Query("SELECT COUNT(*) from read_time")
    long count();

    @Delete
    void deleteReadTimes(ReadTime... readTimes);

    @Delete
    void deleteHistory(ReadHistory... readHistories);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertHistory(ReadHistory readHistories);

    @Delete
    void deleteTotalReadTimes(List<TotalReadTime> readTimes);

}
