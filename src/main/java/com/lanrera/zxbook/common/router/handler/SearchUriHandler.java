/*
 * Handles the /search link by opening the search screen and ignores the query.
 */
package com.lanrera.zxbook.common.router.handler;

import android.content.Context;
import android.net.Uri;

import com.lanrera.zxbook.book.search.SearchActivity;
import com.lanrera.zxbook.common.router.RouteHandler;

public class SearchUriHandler implements RouteHandler {

    @Override
    public String getPath() {
        return "/search";
    }

    @Override
    public void handle(Context context, Uri uri) {
        SearchActivity.start(context);
    }
}
