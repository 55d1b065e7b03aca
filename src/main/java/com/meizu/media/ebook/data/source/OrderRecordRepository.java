/*
 * Combines an in-memory source and a database source of book order records behind the
 * BookOrderSource interface. Saves and deletes go to both sources. Single-book reads ask memory
 * first and fall back to the database only when memory has nothing, while user-wide queries go
 * straight to the database. Records found only in the database are not copied into memory here.
 * One shared instance keeps the two sources chosen at its creation until release clears it.
 */
package com.meizu.media.ebook.data.source;

import android.support.annotation.NonNull;

import com.meizu.media.ebook.data.BookOrderRecord;
import com.meizu.media.ebook.data.source.local.BookOrderDBDataSource;
import com.meizu.media.ebook.data.source.local.BookOrderMemoryDataSource;

import hugo.weaving.DebugLog;

import java.util.List;
import java.util.Map;

public class OrderRecordRepository implements BookOrderSource{
    /**
     * Whichever getInstance call runs first fixes the sources; later calls that pass sources get
     * the existing instance, and their arguments are ignored.
     */
    private static OrderRecordRepository instance = null;
    private final BookOrderDBDataSource dbSource;
    private final BookOrderMemoryDataSource memorySource;

    private OrderRecordRepository(BookOrderDBDataSource dbSource,
                                  BookOrderMemoryDataSource memorySource){
        this.dbSource = dbSource;
        this.memorySource = memorySource;
    }
    public static OrderRecordRepository getInstance(BookOrderDBDataSource dbSource,
                                                    BookOrderMemoryDataSource memorySource){
        if(instance == null){
            instance = new OrderRecordRepository(dbSource, memorySource);
        }
        return instance;
    }
    public static OrderRecordRepository getInstance(){
        if(instance == null){
            instance = new OrderRecordRepository(BookOrderDBDataSource.getInstance(),BookOrderMemoryDataSource.getInstance());
        }
        return instance;
    }

    @Override
    public void saveRecord(@NonNull BookOrderRecord record) {
        // The same record goes to both sources, memory first.
        memorySource.saveRecord(record);
        dbSource.saveRecord(record);
    }

    @Override
    public void deleteAllRecord() {
        memorySource.deleteAllRecord();
        dbSource.deleteAllRecord();
    }

    @Override
    public void deleteRecord(long bookId,String userId) {
        // Deletion hits the database first and then memory, the reverse of the order used by
        // saveRecord.
        dbSource.deleteRecord(bookId,userId);
        memorySource.deleteRecord(bookId,userId);
    }

    @Override
    public void loadRecords(final long bookId, @NonNull final LoadRecordsCallback callback) {
        memorySource.loadRecords(bookId, new LoadRecordsCallback() {
            @Override
            public void onRecordsLoaded(List<BookOrderRecord> records) {
                callback.onRecordsLoaded(records);
            }

            @Override
            public void onDataNotAvailable() {
                // On a memory miss the caller's callback goes to the database source unchanged, so
                // the database result or its no-data signal reaches the caller directly.
                dbSource.loadRecords(bookId, callback);
            }
        });
    }

    @Override
    public void loadRecord(final long bookId, @NonNull final String userId, @NonNull final GetRecordCallback callback){
        memorySource.loadRecord(bookId, userId, new GetRecordCallback() {
            @Override
            public void onRecordLoaded(BookOrderRecord record) {
                callback.onRecordLoaded(record);
            }

            @Override
            public void onDataNotAvailable() {
                dbSource.loadRecord(bookId, userId, callback);
            }
        });
    }

    @Override
    public BookOrderRecord loadRecordBlock(final long bookId, @NonNull final String userId) {
        // Synchronous form of loadRecord: a null from memory counts as a miss and triggers the
        // database lookup, and null comes back when neither source has the record.
        BookOrderRecord record = memorySource.loadRecordBlock(bookId,userId);
        if(record == null){
            record = dbSource.loadRecordBlock(bookId,userId);
        }
        return record;
    }

    @Override
    public List<BookOrderRecord> loadUserOrderRecords(@NonNull String userId) {
        return dbSource.loadUserOrderRecords(userId);
    }

    @DebugLog
    @Override
    public Map<Long, BookOrderRecord> loadUserFullPurchasedBooks(@NonNull String userId) {
        return dbSource.loadUserFullPurchasedBooks(userId);
    }

    @Override
    public void release() {
        dbSource.release();
        memorySource.release();
        // Clearing instance means the next getInstance call builds a new repository, possibly with
        // different sources.
        instance = null;
    }
}
