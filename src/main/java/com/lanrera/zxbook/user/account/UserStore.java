package com.lanrera.zxbook.user.account;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

/**
 * The signed-in user, kept in table user: at most one row.
 */
@Dao
public interface UserStore {
    @Query("SELECT * FROM user LIMIT 1")
    User getUser();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(User user);

    @Query("DELETE FROM user")
    void clear();
}
