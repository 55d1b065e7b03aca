/*
 * Handles the /main link by starting the main screen and ignores the query.
 */
package com.lanrera.zxbook.common.router.handler;

import android.content.Context;
import android.net.Uri;

import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.common.router.RouteHandler;

public class MainUriHandler implements RouteHandler {
    @Override
    public String getPath() {
        return "/main";
    }

    @Override
    public void handle(Context context, Uri uri) {
        MainActivity.start(context);
    }
}
