package com.lanrera.zxbook.user.setting.record;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = "auto_buy_record")
public class AutoBuyRecord {
    @ColumnInfo(name = "_id")
    @PrimaryKey(autoGenerate = true)
    public long id;

    public long uid;
    public long bookId;
    public String bookName;

    public AutoBuyRecord(long uid, long bookId, String bookName) {
        this.uid = uid;
        this.bookId = bookId;
        this.bookName = bookName;
    }
}
