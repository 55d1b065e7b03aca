/*
 * Handles the /bind_account link by opening FirstChargeTipBindAccountActivity and ignores every
 * query parameter in the URI.
 */
package com.lanrera.zxbook.common.router.handler;

import android.content.Context;
import android.net.Uri;

import com.lanrera.zxbook.common.charge.FirstChargeTipBindAccountActivity;
import com.lanrera.zxbook.common.router.RouteHandler;

public class BindAccountUriHandler implements RouteHandler {
    @Override
    public void handle(Context context, Uri uri) {
        FirstChargeTipBindAccountActivity.start(context);
    }

    @Override
    public String getPath() {
        return "/bind_account";
    }
}
