package com.lanrera.zxbook.base.config;

import android.content.Intent;
import android.net.Uri;

import com.lanrera.network.ServiceBean;

/**
 * An entry of the user centre that the server adds: shown between startTime and endTime, opening
 * data.uri.
 */
@ServiceBean
public class UserCenterItemV2 {
    public String key;
    public String title;
    public String summary;
    public String tips;
    public String iconUrlV6;
    public String guide;
    public String guideV2;
    public String guideColor;
    public String guideColorV2;
    public long startTime;
    public long endTime;
    public Data data;

    @ServiceBean
    public static class Data {
        public String uri;

        public Intent getIntent() {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        }
    }
}
