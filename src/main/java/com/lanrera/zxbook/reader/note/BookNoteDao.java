/*
 * Room data access for the book_note table. It inserts, updates and deletes single notes, and
 * reads the notes of one book that are not flagged as deleted, sorted by start position.
 */
package com.lanrera.zxbook.reader.note;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface BookNoteDao {
    /**
     * A row that clashes on a key is replaced instead of failing, and the returned value is the
     * row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(BookNoteModel note);

    @Update
    void update(BookNoteModel note);

    @Delete
    void delete(BookNoteModel note);

    /**
     * Notes of one book that are not marked deleted, in text order.
     */
    @Query("SELECT * FROM book_note WHERE uid = :uid AND bookId = :bookId AND bookPath = :bookPath AND `delete` = 0 "
            + "ORDER BY startChapterId, startParagraphIndex, startElementIndex, startCharIndex")
    List<BookNoteModel> findByBook(long uid, long bookId, String bookPath);
}
