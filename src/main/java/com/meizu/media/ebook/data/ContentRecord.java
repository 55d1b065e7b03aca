/*
 * Stores a text payload keyed by a record type string and a numeric record id, together with an
 * update time, in `content_record`. The static helpers load one record or all records of a type,
 * delete every record of a type in the background, or build and save a new record. Since the table
 * keeps (type, record id) unique with REPLACE on conflict, saving an existing pair replaces the
 * earlier row.
 */
package com.meizu.media.ebook.data;

import android.os.AsyncTask;

import com.google.common.base.Preconditions;
import com.meizu.media.ebook.util.LogUtils;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.List;

public class ContentRecord extends BaseModel {
    public long id;
    public String recordType;
    public long recordId;
    public long updateTime;
    public String content;

    public static ContentRecord load(String type,long id) {
        // A null type throws NullPointerException before any query runs.
        Preconditions.checkNotNull(type);
        ContentRecord result = null;
        // A failing query is logged and treated like a missing row, so callers see null either
        // way.
        try {
            result = new Select().from(ContentRecord.class).where(ContentRecord_Table.record_type.eq(type))
                    .and(ContentRecord_Table.record_id.eq(id)).querySingle();
        }catch (Exception e){
            LogUtils.e("Exception in ContentRecord.load()",e);
        }
        return result;
    }
    public static List<ContentRecord> load(String type) {
        // Unlike the single-row load, any query exception propagates to the caller.
        return new Select().from(ContentRecord.class).where(ContentRecord_Table.record_type.eq(type)).queryList();
    }
    public static void deleteContents(final String type){
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                // Runs on an AsyncTask worker thread, so deleteContents returns before the rows
                // are gone.
                new Delete().from(ContentRecord.class).where(ContentRecord_Table.record_type.eq(type)).execute();
                return null;
            }
        }.execute();
    }
    public static ContentRecord save(String type,long recordId,long updateTime,String content) {
        Preconditions.checkNotNull(type);
        ContentRecord record = new ContentRecord();
        record.recordType = type;
        record.recordId = recordId;
        record.updateTime = updateTime;
        record.content = content;
        // id is still 0, so this inserts, and the assigned `_id` is written back into record.
        record.save();
        return record;
    }
}
