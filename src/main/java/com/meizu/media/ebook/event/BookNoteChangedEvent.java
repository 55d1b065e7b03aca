/*
 * Identifies the affected book by id alone; no note data travels.
 */
package com.meizu.media.ebook.event;

public class BookNoteChangedEvent {
	private long bookId;

	public BookNoteChangedEvent(long bookId) {
		this.bookId = bookId;
	}

	public long getBookId() {
		return bookId;
	}
}
