/*
 * Handles the /bookdetail link by opening the detail screen for the book named in the bookId query
 * parameter.
 */
package com.lanrera.zxbook.common.router.handler;

import android.content.Context;
import android.net.Uri;

import com.lanrera.android.utils.StringUtil;
import com.lanrera.zxbook.book.detail.BookDetailActivity;
import com.lanrera.zxbook.common.router.RouteHandler;

public class BookDetailUriHandler implements RouteHandler {
    @Override
    public void handle(Context context, Uri uri) {
        // A missing or non-numeric bookId gives the fallback 0. The handler's class name goes
        // along as a fixed caller label.
        long bookId = StringUtil.parseLong(uri.getQueryParameter("bookId"), 0);
        BookDetailActivity.start(context, bookId, "BookDetailUriHandler");
    }

    @Override
    public String getPath() {
        return "/bookdetail";
    }
}
