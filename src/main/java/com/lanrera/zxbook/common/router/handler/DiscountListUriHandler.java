/*
 * Handles the /discountlist link by opening BookListFragment in its discount mode with the id and
 * title from the query.
 */
package com.lanrera.zxbook.common.router.handler;

import android.content.Context;
import android.net.Uri;

import com.lanrera.android.utils.StringUtil;
import com.lanrera.zxbook.book.list.BookListFragment;
import com.lanrera.zxbook.common.router.RouteHandler;

public class DiscountListUriHandler implements RouteHandler {

    @Override
    public String getPath() {
        return "/discountlist";
    }

    @Override
    public void handle(Context context, Uri uri) {
        String title = uri.getQueryParameter("title");
        // A missing or non-numeric id gives the fallback 0. This overload of start takes no extra
        // fixed argument, unlike the book-list route.
        long pid = StringUtil.parseLong(uri.getQueryParameter("id"), 0);
        BookListFragment.start(context, BookListFragment.TYPE_DISCOUNT, pid, title);
    }
}
