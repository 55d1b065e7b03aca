/*
 * Carries only a book id, fixed at construction and read back.
 */
package com.meizu.media.ebook.event;

public class BookBuyEvent {
    private long bookId;

    public BookBuyEvent(long bookId) {
        this.bookId = bookId;
    }

    public long getBookId() {
        return bookId;
    }
}
