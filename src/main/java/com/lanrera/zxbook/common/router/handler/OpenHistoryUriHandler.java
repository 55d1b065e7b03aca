/*
 * Handles the /open_history link by opening EmptyActivity with the zx_open_history string resource
 * as its argument.
 */
package com.lanrera.zxbook.common.router.handler;

import com.lanrera.zxbook.R;
import android.content.Context;
import android.net.Uri;

import com.lanrera.zxbook.book.history.EmptyActivity;
import com.lanrera.zxbook.common.router.RouteHandler;

public class OpenHistoryUriHandler implements RouteHandler {

    @Override
    public String getPath() {
        return "/open_history";
    }

    @Override
    public void handle(Context context, Uri uri) {
        EmptyActivity.start(context,context.getString(R.string.zx_open_history));
    }
}
