/*
 * DBFlow model for one load_finished_book_record row, pairing the generated id with a book id.
 */
package com.meizu.media.ebook.data;

import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

public class LoadFinishedBookRecord extends BaseModel{
    public long id;

    public long bookId;

    /**
     * Returns the row for bookId, or null when none exists; the unique book_id column allows at
     * most one.
     */
    public static LoadFinishedBookRecord load(long bookId) {
        return new Select().from(LoadFinishedBookRecord.class)
                .where(LoadFinishedBookRecord_Table.book_id.eq(bookId)).querySingle();
    }
}
