/*
 * Handles the /download link by opening the download screen for the book and chapter given in the
 * query.
 */
package com.lanrera.zxbook.common.router.handler;

import android.content.Context;
import android.net.Uri;

import com.lanrera.android.utils.StringUtil;
import com.lanrera.zxbook.book.download.DownloadActivity;
import com.lanrera.zxbook.common.router.RouteHandler;

public class DownloadUriHandler implements RouteHandler {
    @Override
    public void handle(Context context, Uri uri) {
        long bookId = StringUtil.parseLong(uri.getQueryParameter("bookId"), 0);
        // chapterId falls back to -1 and bookId to 0 when absent or non-numeric. The 6 is a fixed
        // argument to DownloadActivity.start.
        long chapterId = StringUtil.parseLong(uri.getQueryParameter("chapterId"), -1);

        DownloadActivity.start(context, bookId, chapterId, 6);
    }

    @Override
    public String getPath() {
        return "/download";
    }
}
