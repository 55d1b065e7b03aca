/*
 * Room access for auto_buy_record rows. Inserts replace a row on key conflict and deletions match
 * by primary key. Reads return a user's rows, optionally narrowed to the book ids given in an
 * array.
 */
package com.lanrera.zxbook.user.setting.record;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface AutoBuyRecordDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(AutoBuyRecord autoBuyRecord);

    @Delete
    void delete(List<AutoBuyRecord> records);

    @Query("SELECT * FROM auto_buy_record WHERE uid = :uid")
    List<AutoBuyRecord> getRecordsByUid(long uid);

    @Query("SELECT * FROM auto_buy_record WHERE uid = :uid and bookId in (:bookId)")
    List<AutoBuyRecord> getRecordsByUidAndBooks(long uid, long[] bookId);
}
