/*
 * Room access to permission_record rows. Insert replaces a row with the same uid, bookId and
 * chapterId, and deletes match rows by that same key. The queries fetch one row, one user's
 * chapter ids in a book, or the rows of every user for a book.
 */
package com.lanrera.zxbook.book;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface PermissionRecordDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(PermissionRecord record);

    @Delete
    void deleteAll(List<PermissionRecord> records);

    @Delete
    void delete(PermissionRecord record);

    /**
     * Returns null when no row matches.
     */
    @Query("SELECT * FROM permission_record WHERE uid = :uid AND bookId = :bookId AND chapterId = :chapterId")
    PermissionRecord queryRecord(long uid, long bookId, long chapterId);

    @Query("SELECT chapterId FROM permission_record WHERE uid = :uid AND bookId = :bookId")
    List<Long> queryChapterIds(long uid, long bookId);

    @Query("SELECT * FROM permission_record WHERE bookId = :bookId")
    List<PermissionRecord> queryRecordsByBook(long bookId);
}
