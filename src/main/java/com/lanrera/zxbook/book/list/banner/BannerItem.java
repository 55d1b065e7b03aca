/*
 * Holds one banner page: image and link, click statistics, an ad rule config and a two-color
 * gradient once computed. Type 1 marks an ad banner, whose created ad view is cached here for
 * reuse across binds.
 */
package com.lanrera.zxbook.book.list.banner;

import android.view.View;
import android.view.ViewGroup;

import com.lanrera.android.ad.base.config.AdRuleConfig;
import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.base.stat.ItemStat;

public class BannerItem implements ListItem {
    public String imageUrl;
    public String linkUrl;
    public ItemStat statistics;
    public int type;
    public AdRuleConfig adRuleConfig;
    public  int[] gradientColors;
    private View adView;

    public boolean isAd() {
        return type == 1;
    }

    public View getAdView() {
        return adView;
    }

    /**
     * Unhooks the cached ad view from whatever parent holds it; a view can have only one parent,
     * so this must run before adding it elsewhere.
     */
    public void detachAdView() {
        if (adView != null && adView.getParent() != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
    }

    public void setAdView(View adView) {
        this.adView = adView;
    }

    @Override
    public String toString() {
        return "BannerItem{" +
                "imageUrl='" + imageUrl + '\'' +
                '}';
    }
}
