/*
 * Handles the /list_page link by passing the whole URI string to PageListActivity, which reads its
 * own parameters from it.
 */
package com.lanrera.zxbook.common.router.handler;

import android.content.Context;
import android.net.Uri;

import com.lanrera.zxbook.book.homepage.PageListActivity;
import com.lanrera.zxbook.common.router.RouteHandler;

public class ListPageUriHandler implements RouteHandler{

    @Override
    public void handle(Context context, Uri uri) {
        PageListActivity.start(context, uri.toString());
    }

    @Override
    public String getPath() {
        return "/list_page";
    }
}
