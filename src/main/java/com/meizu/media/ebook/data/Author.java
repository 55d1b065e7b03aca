/*
 * DBFlow model for one `author` row, whose columns Author_Table maps to these fields.
 */
package com.meizu.media.ebook.data;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class Author extends BaseModel {
    public long id;
    public long authorId;
    public String name;
    public String image;
    public String icon;
    public String summary;
}
