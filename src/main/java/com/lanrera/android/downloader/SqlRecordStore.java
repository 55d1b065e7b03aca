/*
 * Stores download records in SQLite, one row per URL, with each record's parts kept as a JSON text
 * column. loadRecords rebuilds every record from its row, updateRecord writes a record's whole
 * row, and removeRecord deletes it. The methods are synchronized, so the download threads' writes
 * through one store object run one at a time.
 */
package com.lanrera.android.downloader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the download records in the database "downloader.db", the parts as JSON, so unfinished
 * downloads go on after a restart.
 */
class SqlRecordStore extends SQLiteOpenHelper implements RecordStore {
    private static final String TABLE = "download_record";
    private final Gson gson = new Gson();

    SqlRecordStore(Context context) {
        super(context, "downloader.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The URL is the primary key, so a second record for the same URL replaces the first.
        db.execSQL("CREATE TABLE " + TABLE + " (url TEXT PRIMARY KEY, path TEXT, size INTEGER, threads INTEGER,"
                + " status INTEGER, enableMobile INTEGER, parts TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public synchronized List<DownloadRecord> loadRecords() {
        List<DownloadRecord> records = new ArrayList<>();
        // The cursor is closed by try-with-resources even if a column is missing.
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                DownloadRecord record = new DownloadRecord();
                record.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                record.setPath(cursor.getString(cursor.getColumnIndexOrThrow("path")));
                record.setSize(cursor.getLong(cursor.getColumnIndexOrThrow("size")));
                record.setThreads(cursor.getInt(cursor.getColumnIndexOrThrow("threads")));
                record.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
                // The flag is stored as 1 or 0, and any non-zero value reads as true.
                record.setEnableMobile(cursor.getInt(cursor.getColumnIndexOrThrow("enableMobile")) != 0);
                // The TypeToken keeps the element type, so the parts come back as Part objects and
                // not as maps; a null column gives null parts.
                record.setParts(gson.<List<DownloadRecord.Part>>fromJson(cursor.getString(cursor.getColumnIndexOrThrow("parts")),
                        new TypeToken<List<DownloadRecord.Part>>() {
                        }.getType()));
                records.add(record);
            }
        }
        return records;
    }

    @Override
    public synchronized void updateRecord(DownloadRecord record) {
        ContentValues values = new ContentValues();
        values.put("url", record.getUrl());
        values.put("path", record.getPath());
        values.put("size", record.getSize());
        values.put("threads", record.getThreads());
        values.put("status", record.getStatus());
        values.put("enableMobile", record.isEnableMobile() ? 1 : 0);
        values.put("parts", gson.toJson(record.getParts()));
        // CONFLICT_REPLACE inserts a new URL and overwrites the whole row of a known one, so every
        // column is written on each call.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public synchronized int removeRecord(DownloadRecord record) {
        // Returns the number of rows deleted, 0 or 1 as the URL is the key.
        return getWritableDatabase().delete(TABLE, "url = ?", new String[]{record.getUrl()});
    }
}
