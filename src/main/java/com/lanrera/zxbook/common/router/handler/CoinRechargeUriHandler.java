/*
 * Handles the /coin_recharge link. It first sends a user without the hasLogin marker through
 * RouterLoginActivity, and only a URI that carries the marker opens the recharge plan screen.
 */
package com.lanrera.zxbook.common.router.handler;

import android.content.Context;
import android.net.Uri;

import java.util.List;

import com.lanrera.zxbook.common.router.RouterLoginActivity;
import com.lanrera.zxbook.common.router.RouteHandler;
import com.lanrera.zxbook.user.recharge.RechargePlanActivity;

public class CoinRechargeUriHandler implements RouteHandler {
    @Override
    public void handle(Context context, Uri uri) {
        List<String> hasLoginValues = uri.getQueryParameters("hasLogin");
        // Only the last hasLogin value counts, compared case-insensitively. For example,
        // ?hasLogin=false&hasLogin=TRUE counts as logged in.
        boolean hasLogin = !hasLoginValues.isEmpty()
                && Boolean.TRUE.toString().equalsIgnoreCase(hasLoginValues.get(hasLoginValues.size() - 1));
        if (!hasLogin) {
            // The marker is appended rather than replaced, which is why the check above reads the
            // last value. The 5 and "normal" below are fixed arguments to startRecharge.
            RouterLoginActivity.start(context, uri.buildUpon().appendQueryParameter("hasLogin", String.valueOf(Boolean.TRUE)).build());
            return;
        }
        RechargePlanActivity.startRecharge(context, 5, "normal");
    }

    @Override
    public String getPath() {
        return "/coin_recharge";
    }
}
