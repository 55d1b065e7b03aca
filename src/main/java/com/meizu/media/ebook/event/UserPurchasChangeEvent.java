/*
 * Gives purchase-change listeners a new Book object separate from the caller's; when the argument
 * is null, getBook returns null.
 */
package com.meizu.media.ebook.event;

import com.meizu.media.ebook.model.ServerApi;

public class UserPurchasChangeEvent {
	private ServerApi.Book book;
	public UserPurchasChangeEvent(ServerApi.Book book) {
		if(book != null) { //只保留book的id值
            this.book = new ServerApi.Book();
            this.book.id = book.id;
        }
	}

	public ServerApi.Book getBook() {
		return book;
	}

}
