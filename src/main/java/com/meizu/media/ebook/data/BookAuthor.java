/*
 * DBFlow model pairing a book id with an author id.
 */
package com.meizu.media.ebook.data;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class BookAuthor extends BaseModel {
    public long id;
    public long authorId;
    public long bookId;

}
