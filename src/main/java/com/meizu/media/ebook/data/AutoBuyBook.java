/*
 * Model for an `auto_buy_book` row, holding a book id, a name, a uid and a creation time.
 */
package com.meizu.media.ebook.data;

import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

public class AutoBuyBook extends BaseModel {
    public long id;
    public long bookId;
    public String name;
    public String uid;
    public long createTime;

    /**
     * Looks up the row for this book id and uid pair, and returns null when no row matches.
     */
    public static AutoBuyBook load(long bookId, String uid) {
        AutoBuyBook book = new Select().from(AutoBuyBook.class)
                .where(AutoBuyBook_Table.book_id.eq(bookId))
                .and(AutoBuyBook_Table.uid.eq(uid))
                .querySingle();
        return book;
    }
}
