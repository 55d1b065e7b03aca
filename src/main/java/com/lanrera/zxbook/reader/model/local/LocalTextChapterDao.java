/*
 * Room access to cached text-file chapters: insert replaces rows whose key already exists,
 * findByPath returns a file's chapters in chapter order, and deleteByPath drops them.
 */
package com.lanrera.zxbook.reader.model.local;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface LocalTextChapterDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<LocalTextChapter> chapters);

    @Query("SELECT * FROM local_text_chapter WHERE path = :path ORDER BY chapterIndex")
    List<LocalTextChapter> findByPath(String path);

    @Query("DELETE FROM local_text_chapter WHERE path = :path")
    void deleteByPath(String path);
}
