/*
 * Handles the /page_pay link. It first sends a user without the hasLogin marker to
 * RouterLoginActivity with the marker appended. Once the marker is present, it parses the payment
 * fields from the query and opens the recharge dialog with them. Parse failures are logged, never
 * thrown, so the dialog opens in every marked case.
 */
package com.lanrera.zxbook.common.router.handler;

import android.content.Context;
import android.net.Uri;

import java.util.List;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.common.router.RouterLoginActivity;
import com.lanrera.zxbook.common.router.RouteHandler;
import com.lanrera.zxbook.user.recharge.DialogActivity;

public class PagePayUriHandler implements RouteHandler {
    @Override
    public void handle(Context context, Uri uri) {
        List<String> hasLoginValues = uri.getQueryParameters("hasLogin");
        // Only the last hasLogin value counts, case-insensitively, matching the marker appended
        // below.
        boolean hasLogin = !hasLoginValues.isEmpty()
                && Boolean.TRUE.toString().equalsIgnoreCase(hasLoginValues.get(hasLoginValues.size() - 1));
        if (!hasLogin) {
            RouterLoginActivity.start(context, uri.buildUpon().appendQueryParameter("hasLogin", String.valueOf(Boolean.TRUE)).build());
            return;
        }
        String amountStr = uri.getQueryParameter("payAmount");
        String coinStr = uri.getQueryParameter("credits");
        String giftCoinStr = uri.getQueryParameter("creditsGift");
        String productIdStr = uri.getQueryParameter("packageId");
        String rechargePlanIdStr = uri.getQueryParameter("rechargePlanId");
        String bindAccountStr = uri.getQueryParameter("bindAccount");
        // values parsed before a failure are kept, the failed one and the rest stay 0
        int amount = 0;
        int coin = 0;
        int coinGift = 0;
        long productId = 0;
        // gid is never set from the query and is always passed as an empty string.
        String gid = "";
        // bindAccount starts true and is cleared only by an explicit "false" (any case) or by any
        // parse failure below.
        boolean bindAccount = true;
        long rechargePlanId = 0;
        // Parsing follows the order shown, so rechargePlanId is read before productId. Example:
        // payAmount=600&credits=x gives amount 600, coin 0, and bindAccount false.
        try {
            amount = Integer.valueOf(amountStr);
            coin = Integer.valueOf(coinStr);
            coinGift = Integer.valueOf(giftCoinStr);
            rechargePlanId = Long.valueOf(rechargePlanIdStr);
            productId = Long.valueOf(productIdStr);
            if (Boolean.FALSE.toString().equalsIgnoreCase(bindAccountStr)) {
                bindAccount = false;
            }
        } catch (Exception e) {
            bindAccount = false;
            Logger.w("deal data error ", e);
        }
        DialogActivity.showRechargeDialog(context, amount, rechargePlanId, productId, coin, coinGift, gid, bindAccount);
    }

    @Override
    public String getPath() {
        return "/page_pay";
    }
}
