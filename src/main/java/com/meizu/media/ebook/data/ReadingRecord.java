/*
 * Persists reading progress for a book and user as a DBFlow BaseModel, storing the chapter,
 * paragraph, element, char position, chapter percentage and time spent. loadLatest finds a book's
 * record. For a book that BookshelfRecord.loadLocalBook finds, it ignores uid, and for any other
 * book it also requires a matching uid. Both the constructor and loadLatest create the user-book
 * index on first use, sharing a static flag so this runs only once per process. If the indexed
 * query throws, loadLatest repeats the same query without the index.
 */
package com.meizu.media.ebook.data;

import android.util.Log;

import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * ReadingRecord to record read data like bookid chapterid and so on.
 */
public class ReadingRecord extends BaseModel {

    /**
     * Shared by the constructor and loadLatest, so the index is created through whichever runs
     * first.
     */
    private static boolean indexCreated = false;
    public long id;
    @Deprecated
    public long oldBookId;
    public long bookId;//current book id for reading
    public String fileId;
    public String currentChapterName;
    public long currentChapterId;
    public String bookName;
    public int currentElement;
    public int currentParagraph;
    public float chapterPercentage;
    public int currentChar;//current char index for reading
    public long TimeConsumed;
    public String uid;

    public ReadingRecord() {
        if (!indexCreated) {
            ReadingRecord_Table.index_user_book_index.createIfNotExists();
            indexCreated = true;
        }
        // Every new record fills the deprecated oldBookId with a System.nanoTime() reading instead
        // of leaving it 0.
        oldBookId = System.nanoTime();
    }

    public static ReadingRecord loadLatest(long bookId, String uid) {
        // Repeated here because loadLatest can run before any ReadingRecord has been constructed.
        if (!indexCreated) {
            ReadingRecord_Table.index_user_book_index.createIfNotExists();
            indexCreated = true;
        }
        ReadingRecord result = null;
        try {
            // A local bookshelf book is matched on bookId alone, whatever uid is passed.
            if (BookshelfRecord.loadLocalBook(bookId) != null) {
                // querySingle gives one matching row, or null when none exists.
                result = new Select().from(ReadingRecord.class).indexedBy(ReadingRecord_Table.index_user_book_index)
                        .where(ReadingRecord_Table.new_book_id.eq(bookId))
                        .querySingle();
            } else {
                result = new Select().from(ReadingRecord.class).indexedBy(ReadingRecord_Table.index_user_book_index)
                        .where(ReadingRecord_Table.new_book_id.eq(bookId))
                        .and(ReadingRecord_Table.uid.eq(uid))
                        .querySingle();
            }
        } catch (Exception e) {
            // Any exception from the indexed query leads to the same query without indexedBy.
            Log.e("ReadingRecord", "Exception in loadLatest() query by index ", e);
            try {
                if (BookshelfRecord.loadLocalBook(bookId) != null) {
                    result = new Select().from(ReadingRecord.class)
                            .where(ReadingRecord_Table.new_book_id.eq(bookId))
                            .querySingle();
                } else {
                    result = new Select().from(ReadingRecord.class)
                            .where(ReadingRecord_Table.new_book_id.eq(bookId))
                            .and(ReadingRecord_Table.uid.eq(uid))
                            .querySingle();
                }
            } catch (Exception innerE) {
                // If the fallback also throws, the error is logged and null is returned.
                Log.e("ReadingRecord", "Exception in loadLatest() query without index", innerE);
            }
        }
        return result;
    }

    public static boolean isUserReadingRecordExist(BookshelfRecord record) {
        // Applies the same local-book rule, so for a local book the record's uid does not affect
        // the result.
        ReadingRecord rd = ReadingRecord.loadLatest(record.bookId, record.uid);
        return rd != null;
    }
}
