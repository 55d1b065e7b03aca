/*
 * Records which books have been downloaded, one book id per row, with lookup by book id and bulk
 * removal by a list of ids.
 */
package com.meizu.media.ebook.data;

import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.List;

/**
 *
 * 记录已下载的书籍记录
 */

public class DownloadedBookRecord extends BaseModel {
    public long id;
    public long bookId;
    public static DownloadedBookRecord load(long bookId){
        // querySingle yields null when no row has this book id.
        return new Select().from(DownloadedBookRecord.class).where(DownloadedBookRecord_Table.book_id.eq(bookId)).querySingle();
    }
    public static void deleteByBookIds(List<Long> ids){
        // Runs synchronously on the calling thread and removes every row whose book id is in the
        // list.
        new Delete().from(DownloadedBookRecord.class).where(DownloadedBookRecord_Table.book_id.in(ids)).execute();
    }
}
