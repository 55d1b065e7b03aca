/*
 * Reports a load success flag; the constructor's argument always replaces the false default.
 */
package com.meizu.media.ebook.event;

public class BookStoreDataLoadedEvent {
    private boolean succeed = false;

    public BookStoreDataLoadedEvent(boolean success) {
        this.succeed = success;
    }

    public boolean isSucessed() {
        return succeed;
    }
}
