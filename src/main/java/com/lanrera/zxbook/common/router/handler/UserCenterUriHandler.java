/*
 * Handles the /usercenter link by opening UserInfoActivity and ignores the query.
 */
package com.lanrera.zxbook.common.router.handler;

import android.content.Context;
import android.net.Uri;

import com.lanrera.zxbook.common.router.RouteHandler;
import com.lanrera.zxbook.user.account.UserInfoActivity;

public class UserCenterUriHandler implements RouteHandler {
    @Override
    public void handle(Context context, Uri uri) {
        UserInfoActivity.start(context);
    }

    @Override
    public String getPath() {
        return "/usercenter";
    }
}
