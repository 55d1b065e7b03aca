/*
 * Banner callbacks beyond the common ones: the created ad views with their request, and a
 * confirmed dislike.
 */
package com.lanrera.android.ad.base.banner;

import android.view.View;

import com.lanrera.android.ad.base.AdListener;
import com.lanrera.android.ad.base.AdRequest;

import java.util.List;

public interface ZXBannerAdListener extends AdListener {
    void onAdViewCreated(List<View> views, AdRequest request);

    void onDislikeConfirmClick();
}
