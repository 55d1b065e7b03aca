/*
 * Handles the /welfare link by switching the main screen to its welfare section and ignores the
 * query.
 */
package com.lanrera.zxbook.common.router.handler;

import android.content.Context;
import android.net.Uri;

import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.common.router.RouteHandler;

public class WelfareUriHandler implements RouteHandler {
    @Override
    public void handle(Context context, Uri uri) {
        MainActivity.startWelfare(context);
    }

    @Override
    public String getPath() {
        return "/welfare";
    }
}
