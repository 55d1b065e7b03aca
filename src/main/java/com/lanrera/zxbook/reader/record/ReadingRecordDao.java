/*
 * Room DAO for reading_record: inserts replace on conflict, updates and deletes match the _id
 * primary key, and the two queries fetch one record by uid, bookId and path or all records of a
 * user.
 */
package com.lanrera.zxbook.reader.record;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface ReadingRecordDao {
    /**
     * A conflicting row is replaced rather than causing an error.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ReadingRecord record);

    @Update
    void updateAll(List<ReadingRecord> list);

    @Update
    void update(ReadingRecord record);

    @Delete
    void deleteAll(List<ReadingRecord> list);

    @Delete
    void delete(ReadingRecord record);

    /**
     * LIMIT 1 returns at most the first matching row, and the implementation returns null when
     * none matches.
     */
    @Query("SELECT * FROM reading_record WHERE uid = :uid AND bookId = :bookId AND path = :path LIMIT 1")
    ReadingRecord findRecord(long uid, long bookId, String path);

    @Query("SELECT * FROM reading_record WHERE uid = :uid")
    List<ReadingRecord> findAllByUid(long uid);
}
