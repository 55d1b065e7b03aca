package com.lanrera.zxbook.common.router.handler;

import android.content.Context;
import android.net.Uri;

import com.lanrera.zxbook.common.router.RouteHandler;
import com.lanrera.zxbook.hybrid.partner.PartnerWebsiteActivity;

public class PartnerWebsiteUriHandler implements RouteHandler {
    @Override
    public void handle(Context context, Uri uri) {
        // enableRefresh is on unless the value is "false", and needToken is off unless the value
        // is "true", both compared case-insensitively. So an absent enableRefresh means refresh
        // on.
        PartnerWebsiteActivity.start(context, uri.getQueryParameter("url"), uri.getQueryParameter("title"), !Boolean.FALSE.toString().equalsIgnoreCase
                (uri.getQueryParameter("enableRefresh")), Boolean.TRUE.toString().equalsIgnoreCase(uri.getQueryParameter("needToken")));
    }

    @Override
    public String getPath() {
        return "/partner_website";
    }
}
