/*
 * Handles the /reward_video link by starting a reward video with a fetch, tagged with the fixed
 * origin "H5".
 */
package com.lanrera.zxbook.common.router.handler;

import android.content.Context;
import android.net.Uri;

import com.lanrera.zxbook.ad.rewardvideo.RewardVideoActivity;
import com.lanrera.zxbook.common.router.RouteHandler;

public class RewardVideoUriHandler implements RouteHandler {
    @Override
    public void handle(Context context, Uri uri) {
        String source = uri.getQueryParameter("source");
        // A missing source becomes an empty string, tip is passed as read, and fetchAwardInfo
        // defaults to false.
        RewardVideoActivity.startWithFetch(context, source == null ? "" : source, "H5",
                uri.getQueryParameter("tip"), uri.getBooleanQueryParameter("fetchAwardInfo", false));
    }

    @Override
    public String getPath() {
        return "/reward_video";
    }
}
