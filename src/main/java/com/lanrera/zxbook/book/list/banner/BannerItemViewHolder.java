/*
 * Binds one banner page as either a plain image or a feed ad, and derives a two-color gradient for
 * the page that is stored on the item. bind picks the path from the item type. The image path
 * loads the picture and, if no gradient is cached, samples its most common color on an IO thread,
 * then writes the gradient on the main thread. The ad path reuses the item's cached ad view or
 * requests a new one, and sets a default gradient. Page 0 then raises a page-selected event so
 * listeners can read the new colors; recycle detaches the ad view and cancels pending work.
 */
package com.lanrera.zxbook.book.list.banner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.graphics.Palette;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.lanrera.android.ad.base.AdLoader;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.ad.base.feed.FeedAdConfig;
import com.lanrera.android.ad.base.feed.ZXFeedAdListener;
import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.img.ImageLoader;
import com.lanrera.zxbook.book.widget.LinearGradientView;
import com.lanrera.zxbook.common.router.Router2;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class BannerItemViewHolder extends BaseViewHolder<BannerItem> implements View.OnClickListener {
    private ImageView bannerImage;
    private io.reactivex.disposables.CompositeDisposable disposables;
    private BannerItem item;
    private ViewGroup container;
    private FrameLayout adContainer;
    /**
     * Kept only while an ad load started by this holder is live, so recycle can release it.
     */
    AdRequest adRequest;

    public BannerItemViewHolder(View itemView) {
        super(itemView);

        bannerImage = itemView.findViewById(R.id.iv_banner);
        adContainer = itemView.findViewById(R.id.ad_container);
        container = itemView.findViewById(R.id.container);
        bannerImage.setOnClickListener(this);
        disposables = new io.reactivex.disposables.CompositeDisposable();
    }

    @Override
    public void bind(BannerItem item, int position) {
        this.item = item;
        // The two paths share one layout and toggle which container is visible, so each path must
        // reset both visibilities.
        if (item.isAd()) {
            showAdBanner(item, position);
        } else {
            showImageBanner(item, position);
        }
    }

    private void showImageBanner(BannerItem item, int position) {
        adContainer.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);

        ImageLoader.load(bannerImage.getContext(), bannerImage, item.imageUrl, R.drawable.zx_ic_bg_homepage_banner_default, 8);

        // 图片发生变化时才需要刷新tab背景
        if (item.gradientColors == null) {
            // Only page 0 asks for an event once the color arrives, because it is the page shown
            // first; other pages just cache their gradient for later.
            updateBackgroundColor(item.imageUrl, item, position == 0);
        }
    }

    private void showAdBanner(final BannerItem item, int position) {
        adContainer.setVisibility(View.VISIBLE);
        container.setVisibility(View.GONE);

        // A reused ad view may still sit in another holder's container, so it is detached first
        // and the container is cleared before adding it.
        if (item.getAdView() != null) {
            item.detachAdView();
            adContainer.removeAllViews();
            adContainer.addView(item.getAdView());
        } else {
            FeedAdConfig config = new FeedAdConfig();
            // bind has already set this.item to the same item, so the rule config comes from the
            // banner being bound.
            if (this.item != null && this.item.adRuleConfig != null) {
                config.setAdRuleConfig(this.item.adRuleConfig);
            }
            // The holder's context must be an Activity here or the cast throws.
            config.setActivity((Activity) getContext());
            config.setHorizontal(false);
            config.setPositionCode(PositionCode.choiceness_banner);
            config.setListener(new ZXFeedAdListener() {
                @Override
                public void onAdStats(String s, Map<String, String> map) {

                }

                @Override
                public void onAdRequest() {
                }

                @Override
                public void onAdRequestSuccess(@Nullable AdRequest adRequest) {
                }

                @Override
                public void onAdRequestError(int errorCode, String errorMsg, @Nullable AdRequest adRequest) {
                    Logger.d("BannerItemViewHolder", "onAdRequestError() called with: errorCode = [" + errorCode + "], errorMsg = [" + errorMsg + "]");
                }

                @Override
                public void onAdViewCreated(List<View> viewList, AdRequest pollingRequest) {
                    Logger.d("BannerItemViewHolder", "onAdViewCreated() called");
                    // Only the first view returned is shown; caching it on the item lets a later
                    // bind skip a new ad request.
                    if (viewList != null && viewList.size() > 0) {
                        View adView = viewList.get(0);
                        item.setAdView(adView);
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
                public void onAdExposed() {
                    Logger.d("BannerItemViewHolder", "onAdExposed() called");
                }
            });
            adRequest = AdLoader.load(config);

            // Ads get fixed default gradient colors at once, so no color sampling runs for them.
            item.gradientColors = new int[]{LinearGradientView.DEFAULT_START_COLOR, LinearGradientView.DEFAULT_END_COLOR};
            if (position == 0) {
                notifyPageSelected(item);
            }
        }
    }

    @Override
    public void recycle() {
        if (item != null) {
            item.detachAdView();
        }
        ImageLoader.clear(bannerImage);
        disposables.clear();
        if (adRequest != null) {
            adRequest.release();
            adRequest = null;
        }
    }

    @Override
    public void onClick(View v) {
        // statistics and linkUrl must be set on image banners, since the click listener sits on
        // the banner image.
        item.statistics.click();
        Router2.handleUri(v.getContext(), Uri.parse(item.linkUrl));
    }

    void updateBackgroundColor(final String image, final BannerItem item, final boolean trigger) {
        // Glide's submit().get() blocks until the bitmap is ready, which is why the callable runs
        // on the IO scheduler and the result is observed on the main thread.
        disposables.add(
                Observable.fromCallable((Callable<Integer>) () -> {
                    // 取像素数量最多的色块
                    Palette.Swatch dominant = null;
                    FutureTarget<Bitmap> target = Glide.with(itemView.getContext())
                            .asBitmap()
                            .load(image)
                            .submit();
                    List<Palette.Swatch> swatches;
                    try {
                        // The finally block clears the Glide target even when decoding or palette
                        // generation throws, so the bitmap request is not left held.
                        swatches = Palette.from(target.get()).generate().getSwatches();
                    } finally {
                        Glide.with(itemView.getContext()).clear(target);
                    }
                    // Picks the swatch with the largest pixel population; ties keep the earlier
                    // swatch because the test is strictly greater.
                    for (Palette.Swatch swatch : swatches) {
                        if (dominant == null || swatch.getPopulation() > dominant.getPopulation()) {
                            dominant = swatch;
                        }
                    }
                    return dominant.getRgb();
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(color -> {
                    int red = Color.red(color),
                            green = Color.green(color),
                            blue = Color.blue(color);

                    float[] hsv = new float[3];
                    Color.RGBToHSV(red, green, blue, hsv);
                    // Brightness is clamped to 0.55..0.65 so every banner gets a mid-tone start
                    // color; for example a value of 0.3 becomes 0.55 and 0.9 becomes 0.65.
                    if (hsv[2] < 0.55f) {
                        hsv[2] = 0.55f;
                    } else if (hsv[2] > 0.65f) {
                        hsv[2] = 0.65f;
                    }
                    red = Color.HSVToColor(hsv);
                    // The end color is the same hue and saturation 0.2 brighter, so a clamped 0.55
                    // start gives 0.75.
                    hsv[2] += 0.2f;
                    item.gradientColors = new int[]{red, Color.HSVToColor(hsv)};

                    // The event is raised only after gradientColors is set, so a listener reading
                    // the item sees the new colors.
                    if (trigger) {
                        notifyPageSelected(item);
                    }
                }, e -> {
                    Logger.e("BannerItemViewHolder", "updateTabBackground exception : " + e);
                    // On failure fixed fallback colors are cached, so a later bind with non-null
                    // gradientColors will not retry sampling; no event is raised here.
                    item.gradientColors = new int[]{Color.parseColor("#D5D5D5"), Color.parseColor("#CCCCCC")};
                })
        );
    }

    private void notifyPageSelected(BannerItem item) {
        // Position 0 is always passed; listeners get the page through the item argument.
        dispatchItemEvent(ItemClickListener.ItemEvent.BANNER_PAGE_SELECTED, item, 0);
    }
}
