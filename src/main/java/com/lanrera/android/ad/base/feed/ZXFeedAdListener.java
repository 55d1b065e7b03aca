/*
 * Feed callbacks beyond the common ones: the created ad views with their request, and a tap on the
 * ad-free option.
 */
package com.lanrera.android.ad.base.feed;

import android.view.View;

import com.lanrera.android.ad.base.AdListener;
import com.lanrera.android.ad.base.AdRequest;

import java.util.List;

public interface ZXFeedAdListener extends AdListener {
    void onAdViewCreated(List<View> views, AdRequest request);

    void onAdFreeClicked();
}
