/*
 * Holds one bookshelf entry per row and wraps the DBFlow queries that read, re-tag and delete
 * these rows. Most lookups keep only rows with on_shelf equal to 1 and split rows by book_type:
 * the loadLocal methods want 3, and the MZ-named methods want any value but 3, with some also
 * narrowed to a uid. The favor-time helpers chain a lookup, a timestamp update with save(), and an
 * upload through BookReadingManager, and they skip the later steps when an earlier one yields
 * null.
 */
package com.meizu.media.ebook.data;

import android.content.Context;

import com.meizu.media.ebook.model.BookReadingManager;
import com.meizu.media.ebook.util.EBookUtils;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.List;

public class BookshelfRecord extends BaseModel {
    public static final String NAME = "BookshelfRecord";
    public static final int INVALID_BOOK_ID = -1;
    public static final int CP_ID_DANGDANG = 3;

    public long localid;

    public long id;

    public long bookId;

    public String bookName;

    public String image;

    public String imageOnline;

    public int bookType;

    public int cpId;

    public String cpBookId;

    public int reportStatus;

    public String path;

    public float readProgress;

    public String entryName;

    public String entryType;

    public long entryId;

    public long touchTime;

    public long updateTime;

    public int newestChapter;

    /**
     * The queries treat 1 as on the shelf; delBadBook deletes rows whose value is 0 and whose
     * book_type is not 3.
     */
    public int onShelf;

    /**
     * updateFavorTime sets this from EBookUtils.getCurrentTime, and loadLastedMZBook sorts on it
     * in descending order.
     */
    public long favorTime;

    public int serialCount;

    /**
     * Owning user id as text; loadUserBook also accepts rows where it is null, and copyToLocalUser
     * writes String.valueOf(Long.MAX_VALUE) here.
     */
    public String uid;

    public int fileSize;

    public int fromType;

    public long fromId;

    public static BookshelfRecord loadMZBook(long bookId) {
        // No ordering is given, so when several on-shelf rows share this bookId, the database
        // decides which one querySingle returns.
        return new Select().from(BookshelfRecord.class)
                .where(BookshelfRecord_Table.book_id.eq(bookId)).and(BookshelfRecord_Table.on_shelf.eq(1))
                .and(BookshelfRecord_Table.book_type.notEq(3)).querySingle();
    }

    public static BookshelfRecord loadLastedMZBook(long bookId) {
        // orderBy with false sorts favor_time descending, so the most recently favored row comes
        // first; for example, favor times 100 and 250 return the 250 row.
        return new Select().from(BookshelfRecord.class)
                .where(BookshelfRecord_Table.book_id.eq(bookId)).and(BookshelfRecord_Table.on_shelf.eq(1))
                .and(BookshelfRecord_Table.book_type.notEq(3))
                .orderBy(BookshelfRecord_Table.favor_time, false).querySingle();
    }

    public static BookshelfRecord loadUserMZBook(long bookId,String uid) {
        return new Select().from(BookshelfRecord.class)
                .where(BookshelfRecord_Table.book_id.eq(bookId)).and(BookshelfRecord_Table.on_shelf.eq(1)).and(BookshelfRecord_Table.uid.eq(uid))
                .and(BookshelfRecord_Table.book_type.notEq(3)).querySingle();
    }

    public static BookshelfRecord loadUserBook(long bookId,String uid) {
        // The OperatorGroup keeps the OR inside parentheses, giving book_id = ? AND on_shelf = 1
        // AND (uid = ? OR uid IS NULL); unlike loadUserMZBook, there is no book_type filter.
        return new Select().from(BookshelfRecord.class)
                .where(BookshelfRecord_Table.book_id.eq(bookId)).and(BookshelfRecord_Table.on_shelf.eq(1))
                .and(OperatorGroup.clause().and(BookshelfRecord_Table.uid.eq(uid)).or(BookshelfRecord_Table.uid.isNull()))
                .querySingle();
    }

    public static List<BookshelfRecord> loadMZBooks(List<Long> bookIds) {
        // Returns every on-shelf row whose book_id is in the list, for all users.
        return new Select().from(BookshelfRecord.class)
                .where(BookshelfRecord_Table.book_id.in(bookIds)).and(BookshelfRecord_Table.on_shelf.eq(1)).queryList();
    }

    public static List<BookshelfRecord> loadLocalBooklist() {
        return new Select().from(BookshelfRecord.class)
                .where(BookshelfRecord_Table.book_type.eq(3)).and(BookshelfRecord_Table.on_shelf.eq(1)).queryList();
    }

    public static List<BookshelfRecord> loadAllLocalBooklist() {
        return new Select().from(BookshelfRecord.class)
                .where(BookshelfRecord_Table.book_type.eq(3)).queryList();
    }

    public static BookshelfRecord loadLocalOnShelfBook(long bookId) {
        return new Select().from(BookshelfRecord.class)
                .where(BookshelfRecord_Table.book_type.eq(3))
                .and(BookshelfRecord_Table.book_id.eq(bookId)).and(BookshelfRecord_Table.on_shelf.eq(1)).querySingle();
    }

    public static BookshelfRecord loadLocalBook(long bookId) {
        return new Select().from(BookshelfRecord.class)
                .where(BookshelfRecord_Table.book_type.eq(3))
                .and(BookshelfRecord_Table.book_id.eq(bookId)).querySingle();
    }

    public static BookshelfRecord loadLocalBookIfExist(String filePath) {
        return new Select().from(BookshelfRecord.class)
                .where(BookshelfRecord_Table.book_type.eq(3))
                .and(BookshelfRecord_Table.path.eq(filePath)).querySingle();
    }

    public static BookshelfRecord loadLocalBookByPath(String filePath) {
        // A null or empty path returns null without querying; loadLocalBookIfExist runs the same
        // query without this check.
        if (filePath != null && !filePath.isEmpty()) {
            return new Select()
                    .from(BookshelfRecord.class)
                    .where(BookshelfRecord_Table.book_type.eq(3))
                    .and(BookshelfRecord_Table.path.eq(filePath)).querySingle();
        }
        return null;
    }

    public static BookshelfRecord loadLocalOnShelfBookByPath(String filePath) {
        // Uses the same guard as loadLocalBookByPath and adds the on_shelf filter.
        if (filePath != null && !filePath.isEmpty()) {
            return new Select()
                    .from(BookshelfRecord.class)
                    .where(BookshelfRecord_Table.book_type.eq(3))
                    .and(BookshelfRecord_Table.on_shelf.eq(1)).and(BookshelfRecord_Table.path.eq(filePath)).querySingle();
        }
        return null;
    }

    public static List<BookshelfRecord> loadAllBook() {
        return new Select().from(BookshelfRecord.class)
                .where(BookshelfRecord_Table.on_shelf.eq(1)).queryList();
    }

    public static List<BookshelfRecord> loadUserAllBook(String uid) {
        return new Select().from(BookshelfRecord.class)
                .where(BookshelfRecord_Table.on_shelf.eq(1)).and(BookshelfRecord_Table.uid.eq(uid)).queryList();
    }

    public static void delOnlineBook() {
        new Delete().from(BookshelfRecord.class)
                .where(BookshelfRecord_Table.book_type.notEq(3)).execute();
    }

    public static void copyToLocalUser(String uid) {
        // Rows already tagged with this uid, the text 9223372036854775807, are deleted first, so
        // after the loop only the books just re-tagged carry it.
        new Delete().from(BookshelfRecord.class)
                .where(BookshelfRecord_Table.uid.eq(String.valueOf(Long.MAX_VALUE))).execute();
        List<BookshelfRecord> books=loadUserAllBook(uid);
        for(BookshelfRecord book:books){
            // Each on-shelf book of uid gets the new uid and has fromType, readProgress and
            // newestChapter reset to 0 before save() writes it.
            book.uid= String.valueOf(Long.MAX_VALUE);
            book.fromType=0;
            book.readProgress=0;
            book.newestChapter=0;
            book.save();
        }
    }

    public static List<BookshelfRecord> loadUserAllMZBook() {
        // Neither this overload nor the uid one filters on on_shelf, so off-shelf rows are
        // returned too.
        return new Select().from(BookshelfRecord.class)
                .where(BookshelfRecord_Table.book_type.notEq((3))).queryList();
    }

    public static List<BookshelfRecord> loadUserAllMZBook(String uid) {
        return new Select().from(BookshelfRecord.class)
                .where(BookshelfRecord_Table.book_type.notEq((3))).and(BookshelfRecord_Table.uid.eq(uid)).queryList();
    }

    public static void delBadBook() {
        // Removes only off-shelf rows whose book_type is not 3; rows with book_type 3 stay
        // whatever their on_shelf value.
        new Delete().from(BookshelfRecord.class)
                .where(BookshelfRecord_Table.book_type.notEq(3))
                .and(BookshelfRecord_Table.on_shelf.eq(0)).execute();
    }

    /**
     * Resets reading progress, timestamps, image and entry fields in memory only; ids, path, uid
     * and shelf state are kept, and nothing is saved here.
     */
    public void init(){
        readProgress=0;
        touchTime=0;
        updateTime=0;
        image=null;
        entryName=null;
        entryType=null;
        entryId=0;
    }
    
    public static final BookshelfRecord updateFavorTime(BookshelfRecord bookshelfRecord, Context context) {
        // A null record passes through as null, which lets the chained callers skip the upload.
        if (bookshelfRecord == null) {
            return null;
        } else {
            bookshelfRecord.favorTime = EBookUtils.getCurrentTime(context);
            bookshelfRecord.save();
            return bookshelfRecord;
        }
    }
    
    public static final BookshelfRecord updateFavorTime(long bookId, String uid, Context context) {
        // The lookup goes through loadUserMZBook, so a book with book_type 3, a book off the shelf
        // or one owned by another uid yields null, and nothing is saved.
        return updateFavorTime(loadUserMZBook(bookId, uid), context);
    }
    
    public static final void updateFavorTimeAndUpload(BookReadingManager bookReadingManager, BookshelfRecord bookshelfRecord, Context context) {
        // The record is saved before the upload, so if the upload is skipped because
        // bookReadingManager is null, the new favorTime still stays in the database.
        uploadBookshelfAdd(bookReadingManager, updateFavorTime(bookshelfRecord, context), context);
    }
    
    public static final void updateFavorTimeAndUpload(BookReadingManager bookReadingManager, long bookId, String uid, Context context) {
        uploadBookshelfAdd(bookReadingManager, updateFavorTime(bookId, uid, context), context);
    }
    
    public static final void uploadBookshelfAdd(BookReadingManager bookReadingManager, BookshelfRecord bookshelfRecord, Context context) {
        // If either argument is null there is no upload; otherwise
        // EBookUtils.convertBookShelfRecord converts the record before it is passed to
        // bookReadingManager.
        if (bookReadingManager != null && bookshelfRecord != null) {
            bookReadingManager.uploadBookshelfAdd(EBookUtils.convertBookShelfRecord(context, bookshelfRecord));
        }
    }
}
