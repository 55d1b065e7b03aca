/*
 * Handles the /catalog link by opening the chapter catalog of a book, given by bookId, bookName
 * and chapterId from the query.
 */
package com.lanrera.zxbook.common.router.handler;

import android.content.Context;
import android.net.Uri;

import com.lanrera.android.utils.StringUtil;
import com.lanrera.zxbook.book.catalog.CatalogActivity;
import com.lanrera.zxbook.common.router.RouteHandler;

public class CatalogUriHandler implements RouteHandler {
    @Override
    public void handle(Context context, Uri uri) {
        long bookId = StringUtil.parseLong(uri.getQueryParameter("bookId"), 0);
        String bookName = uri.getQueryParameter("bookName");
        // chapterId falls back to -1 when absent, while bookId falls back to 0. The trailing 0 and
        // 3 are fixed arguments to startCatalog.
        long chapterId = StringUtil.parseLong(uri.getQueryParameter("chapterId"), -1);
        CatalogActivity.startCatalog(context, bookId, bookName, chapterId, 0, 3);
    }

    @Override
    public String getPath() {
        return "/catalog";
    }
}
