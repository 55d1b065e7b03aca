/*
 * Holds one row of the shelf table as a Room entity with public fields, which the DAO reads and
 * writes column by column. The annotated constructors each end in the six-argument one, which
 * turns a null path into an empty string. equals and hashCode look only at uid, bookId and path,
 * so two records that differ in name, status or reading position still count as one entry in sets
 * and maps.
 */
package com.lanrera.zxbook.user.shelf;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;
import android.text.TextUtils;

/**
 * One book on the shelf of a user (uid -1: no login). bookType 0 local file, 1 online, 2 package,
 * 3 inner book; status 0 synced, 1 waiting for upload, 2 waiting for its deletion to be uploaded.
 * A record is the same book as another when uid, bookId and path match. Its fields are also the
 * JSON sent to /user/bookshelf/add-or-update.
 */
@Entity(tableName = "book_shelf_record")
public class BookShelfRecord {
    /**
     * 0 means the row is not stored yet; the DAO's insert binds 0 as NULL so SQLite picks the id.
     * Being transient, it is skipped by Java serialization and by serializers that honour that
     * modifier, so it stays a device-only value.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public transient long id;
    public long uid;
    public long bookId;
    public String bookName;
    public int lastUpdateChapter;
    public String auth;
    @NonNull
    public String path = "";
    public String image;
    public int bookType;
    public int status;
    public long addTime;
    /**
     * chapterId, paragraphIndex, wordIndex and charIndex together form the reading position;
     * ShelfSyncManager copies wordIndex into ReadPosition.elementIndex.
     */
    public long chapterId;
    public int paragraphIndex;
    public int wordIndex;
    public int charIndex;
    public String folderName;
    public int updateChapters;
    public String bookMark;

    public BookShelfRecord() {
    }

    @Ignore
    public BookShelfRecord(long bookId, String bookName, String path, String image, int bookType, int lastUpdateChapter) {
        this.bookId = bookId;
        this.bookName = bookName;
        // A null path becomes "", which keeps the @NonNull rule.
        this.path = path == null ? "" : path;
        this.image = image;
        this.bookType = bookType;
        this.lastUpdateChapter = lastUpdateChapter;
    }

    @Ignore
    public BookShelfRecord(long bookId, String bookName, String path, String image, int bookType, String bookMark, int updateChapters) {
        // lastUpdateChapter is left at 0 for records made this way.
        this(bookId, bookName, path, image, bookType, 0);
        this.bookMark = bookMark;
        this.updateChapters = updateChapters;
    }

    @Ignore
    public BookShelfRecord(long bookId, String bookName, String path, String image, int bookType, String bookMark, int updateChapters, long addTime) {
        this(bookId, bookName, path, image, bookType, bookMark, updateChapters);
        this.addTime = addTime;
    }

    @Ignore
    public BookShelfRecord(long bookId, long uid, String bookName, int lastUpdateChapter, String auth, String path, String image,
                           int bookType, int status, long addTime, long chapterId, int paragraphIndex, int wordIndex,
                           int charIndex, String folderName) {
        this(bookId, bookName, path, image, bookType, lastUpdateChapter);
        this.uid = uid;
        this.auth = auth;
        this.status = status;
        this.addTime = addTime;
        this.chapterId = chapterId;
        this.paragraphIndex = paragraphIndex;
        this.wordIndex = wordIndex;
        this.charIndex = charIndex;
        this.folderName = folderName;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BookShelfRecord)) {
            return false;
        }
        BookShelfRecord other = (BookShelfRecord) o;
        // TextUtils.equals counts two null paths as equal, which matches the null branch in
        // hashCode.
        return uid == other.uid && bookId == other.bookId && TextUtils.equals(path, other.path);
    }

    @Override
    public int hashCode() {
        // The long sum is cast to int before the second multiply, so high bits are dropped. For
        // uid -1 and bookId 5: -1*31+5 = -26, then -26*31 = -806, plus the path's hash.
        return (int) (uid * 31 + bookId) * 31 + (path == null ? 0 : path.hashCode());
    }

    @Override
    public String toString() {
        return "BookShelfRecord{id=" + id + ", uid=" + uid + ", bookId=" + bookId + ", bookName='" + bookName
                + "', path='" + path + "', bookType=" + bookType + ", status=" + status + ", folderName='"
                + folderName + "', addTime=" + addTime + '}';
    }
}
