/*
 * Describes a collect or cancel-collect action on either a single book or a book list. type
 * selects which payload matters, flag says collect or cancel, and each three-argument constructor
 * sets only its own payload, leaving the other null. The one-argument constructor leaves both
 * payloads null and flag at 0, the same value as CANCEL_COLLECT_ACTION.
 */
package com.meizu.media.ebook.event;

import com.meizu.media.ebook.model.ServerApi;

public class CollectChangeEvent {

	public final static int BOOK_TYPE = 1;

	public final static int BOOK_LIST_TYPE = 2;

	public final static int CANCEL_COLLECT_ACTION = 0;
	public final static int COLLECT_ACTION = 1;
	
	private int type;

	private int flag;

	//BOOK_TYPE
	private ServerApi.Book book;

	//BOOK_LIST_TYPE
	private ServerApi.UserBookListCollection.BookList bookList;

	public CollectChangeEvent(int type) {
		this.type = type;
	}

	//BOOK_TYPE
	public CollectChangeEvent(int type, int flag, ServerApi.Book book) {
		this.type = type;
		this.flag = flag;
		this.book = book;
	}
	//BOOK_LIST_TYPE
	public CollectChangeEvent(int type, int flag, ServerApi.UserBookListCollection.BookList bookList) {
		this.type = type;
		this.flag = flag;
		this.bookList = bookList;
	}

	public int getType() {
		return type;
	}

	public int getFlag() {
		return flag;
	}

	public ServerApi.Book getBook() {
		return book;
	}

	public ServerApi.UserBookListCollection.BookList getBookList() {
		return bookList;
	}
}
