/*
 * Room data-access interface for the `book_shelf_record` table, where Room supplies the
 * implementation. It offers insert, update and delete for one or more records, plus two uid-scoped
 * queries that return the newest `addTime` first.
 */
package com.lanrera.zxbook.user.shelf;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface BookShelfRecordDao {

    /**
     * With REPLACE, a record that conflicts with an existing row on a unique key overwrites that
     * row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(BookShelfRecord... records);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<BookShelfRecord> records);

    @Update
    void update(BookShelfRecord... records);

    @Update
    void update(List<BookShelfRecord> records);

    @Delete
    void delete(BookShelfRecord... records);

    @Delete
    void delete(List<BookShelfRecord> records);

    /**
     * Each array parameter expands into one placeholder per element inside its IN list.
     */
    @Query("SELECT * FROM book_shelf_record WHERE status in (:status) AND bookType in (:bookType) AND uid = :uid ORDER BY addTime DESC")
    List<BookShelfRecord> queryByStatusAndType(long uid, int[] status, int[] bookType);

    @Query("SELECT * FROM book_shelf_record WHERE bookId = :bookId AND path in (:paths) AND status in (:status) AND uid = :uid ORDER BY addTime DESC")
    List<BookShelfRecord> queryByBookAndPaths(long uid, long bookId, String[] paths, int[]
            status);
}
