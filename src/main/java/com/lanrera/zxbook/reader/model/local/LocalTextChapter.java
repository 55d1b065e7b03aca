package com.lanrera.zxbook.reader.model.local;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import com.lanrera.zxbook.common.db.AppDatabase;

/**
 * A chapter found in a local text file: its title and its character range [start, end) in the
 * file, cached so the file is split only once.
 */
@Entity(tableName = "local_text_chapter")
public class LocalTextChapter {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public long id;
    public String path;
    public int chapterIndex;
    public String title;
    public long start;
    public long end;

    /**
     * Drops the cached chapters of a file, e.g. when its book leaves the shelf.
     */
    public static void delete(String path) {
        if (path != null && !path.isEmpty()) {
            AppDatabase.getInstance().getLocalTextChapterDao().deleteByPath(path);
        }
    }
}
