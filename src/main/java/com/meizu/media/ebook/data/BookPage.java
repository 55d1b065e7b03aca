/*
 * Stores per-book paging state, keyed by book id together with text size and book type, and offers
 * static helpers to look up or delete those rows.
 */
package com.meizu.media.ebook.data;

import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

public class BookPage extends BaseModel {
	
	public static final int BOOKTYPE_CHINESEALL = 1;
	public static final int BOOKTYPE_LOCAL = 2;
	
	public long id;

	public long bookId;
	
	public int bookType;
	
    public int textSize;
	
	public int currentPage;
	
	public int totalPage;
	
	public String pageIndex;
	
	public static BookPage load(long bookId, int textSize) {
		  return new Select().from(BookPage.class)
			      .where(BookPage_Table.book_id.eq(bookId))
			      .and(BookPage_Table.text_size.eq(textSize))
			      .querySingle();
	}
	
	/**
	 * Ignores text size, so when several sizes are stored it returns just one of them, with no
	 * ordering applied.
	 */
	public static BookPage load(long bookId) {
		return new Select().from(BookPage.class)
		      .where(BookPage_Table.book_id.eq(bookId))
		      .querySingle();
	}
	
	/**
	 * Like load with a text size, but also requires book_type to equal BOOKTYPE_LOCAL, so a
	 * matching row of another type gives null.
	 */
	public static BookPage loadLocalBook(long bookId, int textSize) {
		  return new Select().from(BookPage.class)
					.where(BookPage_Table.book_id.eq(bookId))
					.and(BookPage_Table.book_type.eq(BOOKTYPE_LOCAL))
					.and(BookPage_Table.text_size.eq(textSize))
					.querySingle();
	}

	/**
	 * Removes every row for the book, whatever its text size or type.
	 */
	public static void deleteByBookId(long bookId) {
		new Delete().from(BookPage.class).where(
				BookPage_Table.book_id.eq(bookId)).execute();
	}
}
