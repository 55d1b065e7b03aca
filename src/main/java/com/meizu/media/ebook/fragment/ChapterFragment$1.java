package com.meizu.media.ebook.fragment;

import com.meizu.media.ebook.common.event.MainThreadEventListener;
import com.meizu.media.ebook.event.BookBuyEvent;

/**
 * Sets bookBoughtFlag only for purchase events about this fragment's book. Nothing in this
 * listener clears it.
 */
class ChapterFragment$1 extends MainThreadEventListener<BookBuyEvent> {
    final ChapterFragment fragment;

    ChapterFragment$1(ChapterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEventMainThread(BookBuyEvent event) {
        if (event.getBookId() == this.fragment.bookId) {
            this.fragment.bookBoughtFlag = true;
        }
    }
}
