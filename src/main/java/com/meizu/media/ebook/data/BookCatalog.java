/*
 * Holds one book's catalog text with its total and free counts as a DBFlow model, and load fetches
 * the single row stored for a book id.
 */
package com.meizu.media.ebook.data;

import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

public class BookCatalog extends BaseModel {

    public long id;
    public long bookId;
    public int totalCount;
    public int freeCount;
    public String catalog;

    public static BookCatalog load(long bookId) {
        return new Select().from(BookCatalog.class)
                .where(BookCatalog_Table.book_id.eq(bookId)).querySingle();
    }
}
