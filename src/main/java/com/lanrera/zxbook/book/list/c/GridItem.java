/*
 * Holds the data for one grid cell. A cell is either a content entry with a title, an image and a
 * link, or, when type is 1, a feed ad. An ad cell keeps its view, which getAdView exposes and
 * detachAdView pulls out of its current parent.
 */
package com.lanrera.zxbook.book.list.c;

import android.view.View;
import android.view.ViewGroup;

import com.lanrera.android.ad.base.config.AdRuleConfig;
import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.base.stat.ItemStat;

public class GridItem implements ListItem {

    public int type;
    public String title;
    public String imageUrl;
    public String linkUrl;
    public boolean signable;
    public ItemStat stat;

    //feed相关
    private View adView;  //feed view
    public AdRuleConfig adRuleConfig;  // 广告配置

    public View getAdView() {
        return adView;
    }

    // 将广告 view 从原父容器中移除，以便重新添加
    public void detachAdView() {
        if (adView != null) {
            if (adView.getParent() != null && adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
        }
    }

    /**
     * Only type 1 marks an ad cell; any other value, including the default 0, is treated as
     * content.
     */
    public boolean isAd(){
        return type == 1;
    }

}
