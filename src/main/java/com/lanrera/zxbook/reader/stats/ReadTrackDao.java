/*
 * Room query contract for the open_history table of opened books. ReadTrackDaoImpl implements each
 * method with the same SQL, and ReadTrackManager calls it.
 */
package com.lanrera.zxbook.reader.stats;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface ReadTrackDao {
    @Query("select * from open_history order by lastReadTime desc")
    List<ReadTrack> getAll();

    @Query("select * from open_history where book_id = :bookId")
    List<ReadTrack> getByBookId(long bookId);

    /**
     * Same ordering as getAll, cut to the 100 most recently read rows.
     */
    @Query("select * from open_history order by lastReadTime desc limit 100")
    List<ReadTrack> getRecent();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ReadTrack readTrack);

    @Update
    void update(ReadTrack readTrack);

    @Delete
    void delete(List<ReadTrack> tracks);

    /**
     * Each id in the list fills one placeholder in the IN list.
     */
    @Query("delete from open_history where  book_id in (:tracks) ")
    void deleteByBookIds(List<Long> tracks);
}
