/*
 * Web page screen built on WebSiteActivityForFlyme that adds a static launcher and reports page
 * start and stop to StatsUtils.
 */
package com.meizu.media.ebook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meizu.compaign.hybrid.app.WebSiteActivityForFlyme;
import com.meizu.media.ebook.util.StatsUtils;

public class EBWebSiteActivity extends WebSiteActivityForFlyme {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Packs the page settings into string extras and starts this activity; FLAG_ACTIVITY_NEW_TASK
     * lets callers pass a non-Activity Context. actionBar travels as a string, so EBookActivity
     * passes "true" or "false".
     */
    public static void actionMe(Context context, String url, String actionbar, String title,
                                String subtitle, String color) {
        Intent intent = new Intent(context, EBWebSiteActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("actionBar", actionbar);
        intent.putExtra("title", title);
        intent.putExtra("subTitle", subtitle);
        intent.putExtra("color", color);
        intent.putExtra("hybridClassName", "EBWebSiteActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with pageStopFind in onStop, so each visible period is recorded.
        StatsUtils.pageStartFind();
    }

    @Override
    protected void onStop() {
        super.onStop();
        StatsUtils.pageStopFind();
    }
}
