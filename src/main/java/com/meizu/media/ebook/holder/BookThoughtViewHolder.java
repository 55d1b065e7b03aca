/*
 * Adapts a BookThoughtView to a RecyclerView row: the holder keeps the view it was built with and
 * forwards binding, listener and divider calls to it.
 */
package com.meizu.media.ebook.holder;

import com.meizu.media.ebook.data.BookThought;
import com.meizu.media.ebook.widget.BookThoughtView;

import flyme.support.v7.widget.RecyclerView;

public class BookThoughtViewHolder extends RecyclerView.ViewHolder {

    BookThoughtView bookThoughtView;

    public BookThoughtViewHolder(BookThoughtView view) {
        super(view);
        bookThoughtView = view;
    }

    public void bind(BookThought bookThought) {
        bookThoughtView.bindData(bookThought);
    }

    /**
     * Night mode is applied only when isNightMode is true; passing false leaves the view's current
     * mode unchanged.
     */
    public void bind(BookThought bookThought, BookThoughtView.EventListener eventListener, boolean isNightMode) {
        if (isNightMode) {
            bookThoughtView.setNightMode();
        }
        bookThoughtView.bindData(bookThought);
        bookThoughtView.setEventListener(eventListener);
    }

    public void hidDivider() {
        bookThoughtView.hideDivider();
    }

}
