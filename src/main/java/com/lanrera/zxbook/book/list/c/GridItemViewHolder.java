/*
 * Binds a GridItem into one cell by toggling between a content container and an ad container. For
 * an ad, the holder reuses the view already stored on the item; otherwise it builds a FeedAdConfig
 * and requests an ad through AdLoader. Ad callbacks check whether the holder still shows the item
 * that made the request, so late results for an earlier item are dropped. Clicks record the item's
 * stat and route content links through Router2, while ad cells only log. recycle must run after a
 * bind, since it detaches the ad view and clears the image of the current item.
 */
package com.lanrera.zxbook.book.list.c;

import com.lanrera.zxbook.R;
import android.app.Activity;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.android.ad.base.AdLoader;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.ad.base.feed.FeedAdConfig;
import com.lanrera.android.ad.base.feed.ZXFeedAdListener;
import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.img.ImageLoader;
import com.lanrera.zxbook.common.router.Router2;
import com.lanrera.zxbook.view.WebPImageView;

import java.util.List;
import java.util.Map;

public class GridItemViewHolder extends BaseViewHolder<GridItem>
        implements View.OnClickListener {

    /**
     * adContainer and container are always set to opposite visibilities, so a cell shows either
     * the ad or the content, never both.
     */
    private ViewGroup adContainer;
    private ViewGroup container;

    private WebPImageView image;
    private TextView titleView;
    private GridItem item;
    private AdRequest adRequest;

    public GridItemViewHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.wiv_image);
        titleView = itemView.findViewById(R.id.tv_name);
        adContainer = itemView.findViewById(R.id.ad_container);
        container = itemView.findViewById(R.id.container);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(GridItem data, int position) {
        // Exposure is counted before the ad check, so ad cells and content cells are both counted,
        // and data.stat must be non-null.
        data.stat.expose();
        this.item = data;

        if (item.isAd()) {
            // 加载广告
            showAd();
        } else {
            // 加载正常内容
            adContainer.setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);
            bindContent(data);
        }

    }

    private void bindContent(GridItem data) {
        titleView.setText(data.title);

        if (ImageLoader.isWebp(data.imageUrl)) {
            // For example, signable true with a title equal to that literal gives responseOnLayout
            // false and scaleForRtl true. signable false gives responseOnLayout true for any
            // title, and scaleForRtl still follows the title alone.
            boolean responseOnLayout = !data.signable || !TextUtils.equals("签到", data.title);
            boolean scaleForRtl = TextUtils.equals("签到", data.title);
            ImageLoader.loadWebp(image, data.imageUrl, responseOnLayout, scaleForRtl);
        } else {
            ImageLoader.loadImage((ImageView) image, data.imageUrl);
        }

    }

    private void showAd() {
        adContainer.setVisibility(View.VISIBLE);
        container.setVisibility(View.GONE);
        // Reuse path. The stored view is first removed from any earlier parent, because Android's
        // addView throws IllegalStateException for a view that already has a parent.
        if (item.getAdView() != null) {
            item.detachAdView();
            adContainer.addView(item.getAdView());
            return;
        }

        FeedAdConfig config = new FeedAdConfig();
        // The rule config is copied only when the item has one; otherwise FeedAdConfig keeps its
        // own default.
        if (this.item != null && item.adRuleConfig != null) {
            config.setAdRuleConfig(item.adRuleConfig);
        }
        // The cast requires the holder's context to be an Activity; any other context throws
        // ClassCastException here.
        config.setActivity((Activity) getContext());
        config.setHorizontal(false);
        config.setPositionCode(PositionCode.choiceness_entry);
        // requestItem captures the item at request time. The callback compares it with the
        // holder's current item, so an ad that arrives after this holder was rebound to another
        // item is ignored.
        final GridItem requestItem = item;
        config.setListener(new ZXFeedAdListener() {
            @Override
            public void onAdViewCreated(List<View> adViews, AdRequest adRequest) {
                if (requestItem != item) {
                    return;
                }
                // Only the first created view is shown, and removeAllViews clears a previously
                // shown ad so the container never stacks two ads.
                if (adViews != null && adViews.size() > 0) {
                    View adView = adViews.get(0);
                    adContainer.removeAllViews();
                    adContainer.addView(adView);
                }
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdFreeClicked() {

            }

            @Override
            public void onAdRequest() {

            }

            @Override
            public void onAdRequestSuccess(@Nullable AdRequest adRequest) {

            }

            @Override
            public void onAdStats(String s, Map<String, String> map) {

            }

            @Override
            public void onAdRequestError(int i, String s, @Nullable AdRequest adRequest) {
                Logger.d("GridItemViewHolder", "onAdRequestError() called with: errorCode = [" + i + "], errorMsg = [" + s + "]");
            }

            @Override
            public void onAdExposed() {
                Logger.d("GridItemViewHolder", "onAdExposed() called");
            }
        });
        // The returned request is kept on the holder; recycle drops this reference.
        adRequest = AdLoader.load(config);
    }

    @Override
    public void recycle() {
        super.recycle();
        // Detaching the ad view on recycle lets a later bind add the same view to another
        // container.
        item.detachAdView();
        ImageLoader.clear(image);
        if (adRequest != null) {
            adRequest = null;
        }
    }

    @Override
    public void onClick(View v) {
        // The click is counted for both ad and content cells before the type check. A content cell
        // with a null linkUrl is only logged, not routed.
        item.stat.click();
        if (!item.isAd()) {
            GridItem gridItem = this.item;
            if (gridItem == null || gridItem.linkUrl == null) {
                Logger.e("GridItemViewHolder", "onClick: GridItem with null linkUrl!");
            } else {
                Uri link = Uri.parse(gridItem.linkUrl);
                Router2.handleUri(v.getContext(), link);
            }
        } else {
            Logger.e("GridItemViewHolder", "onClick: girditem is ad.");
        }

    }
}
