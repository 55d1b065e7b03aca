/*
 * Handles the /condition_query link by opening the filter fragment with the whole URI string, the
 * title and the sortFree flag.
 */
package com.lanrera.zxbook.common.router.handler;

import android.content.Context;
import android.net.Uri;

import com.lanrera.zxbook.book.bookstore.filter.ExpandFilterFragment;
import com.lanrera.zxbook.common.router.RouteHandler;

public class ConditionQueryUriHandler implements RouteHandler {

    @Override
    public String getPath() {
        return "/condition_query";
    }

    @Override
    public void handle(Context context, Uri uri) {
        String title = uri.getQueryParameter("title");
        String sortFree = uri.getQueryParameter("sortFree");
        // Boolean.parseBoolean gives true only for "true" in any letter case. A null or any other
        // text for sortFree gives false.
        ExpandFilterFragment.startFromUri(context, title, uri.toString(), Boolean.parseBoolean(sortFree));
    }
}
