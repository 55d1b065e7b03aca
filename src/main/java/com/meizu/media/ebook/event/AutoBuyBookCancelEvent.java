/*
 * Immutable book id and book name, set once in the constructor and exposed only through getters.
 */
package com.meizu.media.ebook.event;

public class AutoBuyBookCancelEvent {
	private long bookId;
	private String bookName;

	public AutoBuyBookCancelEvent(long bookId, String bookName) {
		this.bookId = bookId;
		this.bookName = bookName;
	}

	public long getBookId() {
		return bookId;
	}

	public String getBookName() {
		return bookName;
	}
}
