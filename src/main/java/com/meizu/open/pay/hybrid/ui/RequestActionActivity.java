/*
 * Hosts a hybrid page for a requested action, and reports a fallback result to the action
 * controller when it is destroyed.
 */
package com.meizu.open.pay.hybrid.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meizu.open.pay.sdk.ActionControllerBuilder;

import org.json.JSONObject;

public class RequestActionActivity extends HybridBaseActivity {

    public static Intent generateHybridIntent(Context context, String pageUrl, String callbackUrl,
                                              JSONObject extraData, String showTitle) {
        // Puts the page URL, callback URL, extra data and showTitle into the extras through the
        // shared HybridBaseActivity argument bundle.
        Intent hybirdIntent = new Intent(context, RequestActionActivity.class);
        Bundle bundle = HybridBaseActivity.getArgs(pageUrl, callbackUrl, extraData, showTitle);
        hybirdIntent.putExtras(bundle);
        return hybirdIntent;
    }


    @Override
    protected void onDestroy() {
        // When a controller still exists for this package at teardown, it receives code 1 with
        // empty info.
        if (ActionControllerBuilder.hasInstance(mPkgName)) {
            ActionControllerBuilder.getInstance(mPkgName).returnResult(1, "");
        }
        super.onDestroy();
    }

}
