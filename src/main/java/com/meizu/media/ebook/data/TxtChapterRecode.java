/*
 * DBFlow model pairing a book path with a chapters string; load returns the single row whose
 * book_path equals path, or null.
 */
package com.meizu.media.ebook.data;

import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

public class TxtChapterRecode extends BaseModel
{

    public long id;
	public String bookpath;
	public String chapters;

	public static TxtChapterRecode load(String path)
	{
        return new Select().from(TxtChapterRecode.class).where(TxtChapterRecode_Table.book_path.eq(path)).querySingle();
	}

}
