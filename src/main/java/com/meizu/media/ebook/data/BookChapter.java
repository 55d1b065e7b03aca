/*
 * Stores one chapter of a book as a DBFlow model, with static lookups that find chapters by book
 * id or by chapter id.
 */
package com.meizu.media.ebook.data;

import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.List;

public class BookChapter extends BaseModel {

    public long id;
    public long bookId;
    public long chapterId;
    public String cp;
    public String cpBookId;
    public String cpChapterId;
    public String name;
    public int idx;
    public int price;
    public int freeChapter;
    public long wordTotal;
    public long updateTime;
    public String summary;

    public static List<BookChapter> loadByBookId(long bookId) {
        return new Select().from(BookChapter.class)
                .where(BookChapter_Table.book_id.eq(bookId)).queryList();
    }

    /**
     * Matches on chapter_id rather than the local `_id` key, and querySingle keeps only the first
     * matching row.
     */
    public static BookChapter loadByChapterId(long chapterId) {
        return new Select().from(BookChapter.class)
                .where(BookChapter_Table.chapter_id.eq(chapterId)).querySingle();
    }

    /**
     * Orders by update_time descending and keeps the first row, so the most recently updated
     * chapter comes back, or null when the book has none.
     */
    public static BookChapter loadLatestChatper(long bookId) {
        return new Select().from(BookChapter.class)
                .where(BookChapter_Table.book_id.eq(bookId))
                .orderBy(BookChapter_Table.update_time, false).querySingle();
    }

    /**
     * Orders by idx ascending, so the chapter with the lowest idx comes back first.
     */
    public static BookChapter loadFirstChatper(long bookId) {
        return new Select().from(BookChapter.class)
                .where(BookChapter_Table.book_id.eq(bookId))
                .orderBy(BookChapter_Table.idx, true).querySingle();
    }
}
