/*
 * Model for the `book_to_clear` table with two static helpers: one loads every row into a list,
 * the other deletes every row.
 */
package com.meizu.media.ebook.data;

import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.List;

public class BookToClear extends BaseModel {
    public long id;

    public long bookId;

    public boolean justBM;

    public static List<BookToClear> loadAllBook() {
        return new Select()
                .from(BookToClear.class)
                .queryList();
    }

    public static void removeAllBook() {
        new Delete().from(BookToClear.class).execute();
    }
}
