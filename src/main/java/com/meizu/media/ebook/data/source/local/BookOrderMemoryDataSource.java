/*
 * Keeps book order records in memory, grouped by book id. Each book holds a sorted set whose
 * comparator uses only the uid, so a book keeps at most one record per uid. Every method runs on
 * the caller's thread, and callbacks fire before the method returns. All callers share one lazily
 * built instance, and release() empties the map and drops that instance.
 */
package com.meizu.media.ebook.data.source.local;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meizu.media.ebook.data.BookOrderRecord;
import com.meizu.media.ebook.data.source.BookOrderSource;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

public class BookOrderMemoryDataSource implements BookOrderSource {
    private static BookOrderMemoryDataSource instance = null;
    /**
     * Maps a book id to that book's records. Each set is a ConcurrentSkipListSet ordered by uid.
     */
    private Map<Long, Set<BookOrderRecord>> recordsByBook;

    private BookOrderMemoryDataSource() {
        recordsByBook = new HashMap<>();
    }

    public static BookOrderMemoryDataSource getInstance(){
        if ( null == instance ){
            instance = new BookOrderMemoryDataSource();
        }
        return instance;
    }

    @Override
    public void saveRecord(@NonNull BookOrderRecord record) {
        // The remove-then-add is needed because adding to a set does not replace an element the
        // comparator treats as equal. Without the remove, saving a newer record for book 5 and uid
        // "a" would keep the older object.
        if ( recordsByBook.containsKey(record.bookId) ){
            if ( recordsByBook.get(record.bookId).contains(record)){
                recordsByBook.get(record.bookId).remove(record);
            }
            recordsByBook.get(record.bookId).add(record);
        } else {
            // Created on the first save for a book. Records with different book ids never share a
            // set.
            Set<BookOrderRecord> records = new ConcurrentSkipListSet<>(new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareUid((BookOrderRecord)o1,(BookOrderRecord)o2);
                }

                public int compareUid(BookOrderRecord o1, BookOrderRecord o2) {
                    // Two records match only when their uids are equal, and two null uids count as
                    // equal. Any other pair orders by uid, with a null uid first.
                    if ( TextUtils.equals(o1.uid,o2.uid) ){
                        return 0;
                    }
                    if ( null == o1.uid ){
                        return -1;
                    }
                    if ( null == o2.uid ){
                        return 1;
                    }
                    return o1.uid.compareTo(o2.uid);
                }
            });
            records.add(record);
            recordsByBook.put(record.bookId,records);
        }
    }

    @Override
    public void deleteAllRecord() {
        recordsByBook.clear();
    }

    @Override
    public void deleteRecord(long bookId, String uid) {
        if ( null != recordsByBook.get(bookId) ){
            // Iterators of this set type are weakly consistent, so removing through the set during
            // the loop does not throw. The loop stops after the first match because a uid appears
            // at most once per book.
            for ( Iterator<BookOrderRecord> iterator = recordsByBook.get(bookId).iterator() ; iterator.hasNext() ; ){
                BookOrderRecord temp = iterator.next();
                if ( TextUtils.equals(temp.uid,uid) ){
                    recordsByBook.get(bookId).remove(temp);
                    break;
                }
            }
        }
    }

    @Override
    public void loadRecords(long bookId, @NonNull LoadRecordsCallback callback) {
        // Deleting records never removes a book's key, so a book whose set has been emptied still
        // reports an empty list through onRecordsLoaded rather than onDataNotAvailable.
        Set<BookOrderRecord> records = recordsByBook.get(bookId);

        if ( null != records ){
            // The callback gets a copy in uid order, so changing the returned list leaves the
            // stored set untouched.
            callback.onRecordsLoaded(new ArrayList<>(records));
        } else {
            callback.onDataNotAvailable();
        }
    }

    @Override
    public void loadRecord(long bookId, @NonNull String uid, @NonNull GetRecordCallback callback) {
        Set<BookOrderRecord> records = recordsByBook.get(bookId);

        if ( null != records ){
            for ( Iterator<BookOrderRecord> iterator = records.iterator(); iterator.hasNext() ; ){
                BookOrderRecord temp = iterator.next();
                // TextUtils.equals treats two null uids as equal, so a null uid finds a record
                // stored with a null uid.
                if ( TextUtils.equals(uid,temp.uid) ){
                    callback.onRecordLoaded(temp);
                    return;
                }
            }

        }

        callback.onDataNotAvailable();
    }

    @Override
    public BookOrderRecord loadRecordBlock(long bookId, @NonNull String uid) {
        Set<BookOrderRecord> records = recordsByBook.get(bookId);

        if ( null != records ){
            for ( Iterator<BookOrderRecord> iterator = records.iterator(); iterator.hasNext() ; ){
                BookOrderRecord temp = iterator.next();
                if ( TextUtils.equals(uid,temp.uid) ){
                    return temp;
                }
            }

        }

        return null;
    }

    @Override
    public List<BookOrderRecord> loadUserOrderRecords(@NonNull String uid) {
        // Returns null for every uid, and loadUserFullPurchasedBooks below does the same.
        return null;
    }

    @Override
    public Map<Long, BookOrderRecord> loadUserFullPurchasedBooks(@NonNull String uid) {
        return null;
    }

    @Override
    public void release() {
        // Emptying the map first means any caller still holding the old instance sees no records.
        recordsByBook.clear();
        instance = null;
    }
}
