/*
 * Room row keyed by uid, bookId and chapterId together; it has no other columns.
 */
package com.lanrera.zxbook.book;

import android.arch.persistence.room.Entity;

@Entity(tableName = "permission_record", primaryKeys = {"uid", "bookId", "chapterId"})
public class PermissionRecord {
    public long uid;
    public long bookId;
    public long chapterId;
}
