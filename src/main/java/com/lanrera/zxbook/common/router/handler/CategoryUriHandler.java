/*
 * Turns a /category link into a jump to the book store. It reads channel and pageId from the query
 * and opens the main screen's store page with them.
 */
package com.lanrera.zxbook.common.router.handler;

import android.content.Context;
import android.net.Uri;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.common.router.RouteHandler;

/**
 * /category?channel=&pageId= opens the book store tab on that channel's page, as /ranklist does.
 */
public class CategoryUriHandler implements RouteHandler {

    @Override
    public String getPath() {
        return "/category";
    }

    @Override
    public void handle(Context context, Uri uri) {
        String channel = uri.getQueryParameter("channel");
        String pageIdStr = uri.getQueryParameter("pageId");
        // Stays 0 when pageId is missing or not a number: Long.valueOf(null) also throws
        // NumberFormatException, so "?channel=x" opens page 0. A missing channel is passed on as
        // null.
        long pageId = 0;
        try {
            pageId = Long.valueOf(pageIdStr);
        } catch (NumberFormatException e) {
            Logger.w("pageIdStr = " + pageIdStr, e);
        }
        MainActivity.startBookStoreWithPage(context, pageId, channel);
    }
}
