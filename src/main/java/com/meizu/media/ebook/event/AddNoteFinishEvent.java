/*
 * Carries the outcome of adding a book note: a success flag, a message, and the resulting note
 * data.
 */
package com.meizu.media.ebook.event;

import com.meizu.media.ebook.data.BookThoughtData;

public class AddNoteFinishEvent {
	
	public boolean succeed;
	public String message;
	public BookThoughtData bookNote;
	
	public AddNoteFinishEvent(boolean succeed, String message, BookThoughtData bookNote) {
		this.succeed = succeed;
		this.message = message;
		this.bookNote = bookNote;
	}

}
