/*
 * Handles the /ranklist link by opening the main screen on a book store page, reading pageId and
 * channel from the query.
 */
package com.lanrera.zxbook.common.router.handler;

import android.content.Context;
import android.net.Uri;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.common.router.RouteHandler;

public class RankListUriHandler implements RouteHandler {

    @Override
    public String getPath() {
        return "/ranklist";
    }

    @Override
    public void handle(Context context, Uri uri) {
        String channel = uri.getQueryParameter("channel");
        String pageIdStr = uri.getQueryParameter("pageId");
        long pageId = 0;
        // Long.valueOf throws NumberFormatException for a null or non-numeric pageId, so a missing
        // value is logged and pageId stays 0. The channel is passed on as read and may be null.
        try {
            pageId = Long.valueOf(pageIdStr);
        } catch (NumberFormatException e) {
            Logger.w("pageIdStr = " + pageIdStr, e);
        }
        MainActivity.startBookStoreWithPage(context, pageId, channel);
    }
}
