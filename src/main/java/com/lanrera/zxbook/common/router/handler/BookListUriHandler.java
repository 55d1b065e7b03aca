/*
 * Handles the /booklist link by opening BookListFragment in its book-list mode, with the list id
 * and title taken from the query.
 */
package com.lanrera.zxbook.common.router.handler;

import android.content.Context;
import android.net.Uri;

import com.lanrera.android.utils.StringUtil;
import com.lanrera.zxbook.book.list.BookListFragment;
import com.lanrera.zxbook.common.router.RouteHandler;

public class BookListUriHandler implements RouteHandler {

    @Override
    public String getPath() {
        return "/booklist";
    }

    @Override
    public void handle(Context context, Uri uri) {
        String title = uri.getQueryParameter("title");
        // The list id is read from the id parameter with fallback 0. The fourth argument to start
        // is a fixed 0.
        long pid = StringUtil.parseLong(uri.getQueryParameter("id"), 0);
        BookListFragment.start(context, BookListFragment.TYPE_BOOK_LIST, pid, 0, title);
    }
}
