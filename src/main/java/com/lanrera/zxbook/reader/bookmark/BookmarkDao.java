/*
 * Room data-access interface for the bookmark_record table, used by BookmarkManager. Rows are
 * selected by user id, book id and path, and a single bookmark is also matched on its chapter,
 * paragraph, element and char indices.
 */
package com.lanrera.zxbook.reader.bookmark;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface BookmarkDao {
    /**
     * A record whose _id matches an existing row replaces that row; an id of 0 gets a newly
     * generated key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertRecord(BookmarkRecord record);

    @Update
    void updateRecords(List<BookmarkRecord> records);

    @Delete
    void deleteRecord(BookmarkRecord target);

    @Delete
    void deleteRecords(List<BookmarkRecord> targets);

    /**
     * Newest first by saveTime, which is the order the bookmark list shows.
     */
    @Query("SELECT * FROM bookmark_record WHERE uid = :uid AND bookId = :bookId AND path = :path ORDER BY saveTime DESC")
    List<BookmarkRecord> findByBook(long uid, long bookId, String path);

    @Query("SELECT * FROM bookmark_record WHERE uid = :uid AND bookId = :bookId AND path = :path " +
            " AND chapterId = :chapterId AND paragraphIndex = :paragraphIndex AND elementIndex = :elementIndex AND charIndex = :charIndex LIMIT 1")
    BookmarkRecord findRecord(long uid, long bookId, String path, long chapterId, long paragraphIndex, long elementIndex, long charIndex);

    @Query("SELECT * FROM bookmark_record WHERE uid = :uid")
    List<BookmarkRecord> findAllByUid(long uid);
}
