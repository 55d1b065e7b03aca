/*
 * DBFlow model that keeps, per book, a page index string alongside a text size.
 */
package com.meizu.media.ebook.data;

import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

public class LocalChapterPage extends BaseModel{
    public long id;

    public long bookId;

    public String pageIndex;

    public int textSize;

    /**
     * Returns one row whose book_id matches, or null when none is found.
     */
    public static LocalChapterPage load(long bookId) {
        return new Select().from(LocalChapterPage.class)
                .where(LocalChapterPage_Table.book_id.eq(bookId)).querySingle();
    }
}
