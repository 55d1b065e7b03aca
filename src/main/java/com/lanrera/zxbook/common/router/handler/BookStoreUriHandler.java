/*
 * Handles the /bookstore link by opening the main screen on a book store page, taking the page
 * from page_id and the channel from the query. Bad input is tolerated rather than rejected.
 */
package com.lanrera.zxbook.common.router.handler;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.common.router.RouteHandler;

public class BookStoreUriHandler implements RouteHandler {
    @Override
    public void handle(Context context, Uri uri) {
        String pageIdStr = uri.getQueryParameter("page_id");
        String channel = uri.getQueryParameter("channel");
        // The channel becomes an empty string when absent, so the main screen never gets null from
        // this handler.
        if (channel == null) {
            channel = "";
        }
        long pageId = 0;
        // An empty or absent page_id skips parsing. A non-numeric value such as "abc" is logged,
        // and pageId stays 0.
        if (!TextUtils.isEmpty(pageIdStr)) {
            try {
                pageId = Long.valueOf(pageIdStr);
            } catch (NumberFormatException e) {
                Logger.w("BookStoreUriHandler", e);
            }
        }
        MainActivity.startBookStoreWithPage(context, pageId, channel);
    }

    @Override
    public String getPath() {
        return "/bookstore";
    }
}
