/*
 * Shows one splash ad. It binds the layout, loads the image with Glide, and only once the image is
 * ready puts the layout into the config's container and starts the skip countdown. Outcomes go to
 * the owning request through SplashViewListener: image success or failure, plus skip and time-over
 * from SkipView. The released flag keeps late Glide callbacks from touching the view or the
 * request. A click runs the base handler and then dismisses the splash 50 ms later.
 */
package com.lanrera.android.ad.zx.splash;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lanrera.android.ad.base.AdListener;
import com.lanrera.android.ad.base.ZxAdViewType;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.ad.base.splash.SkipView;
import com.lanrera.android.ad.base.splash.SplashAdConfig;
import com.lanrera.android.ad.base.splash.ZXSplashAdListener;
import com.lanrera.android.ad.zx.ZxResourceIds;
import com.lanrera.android.ad.zx.core.BaseAdView;
import com.lanrera.android.ad.zx.resource.ApiAdResultBean;
import com.lanrera.android.logger.Logger;

public class ZxSplashAdView extends BaseAdView implements SkipView.OnSkipListener, SkipView.OnTimeOverListener {
    private SplashViewListener listener;
    private ImageView splashImage;
    private SkipView skipView;
    private ViewGroup container;
    private View rootView;
    /**
     * Set by release and checked in both Glide callbacks, which may arrive after release.
     */
    private boolean released;
    private ApiAdResultBean.ApiFeedAdBean adBean;
    /**
     * Turned off for the float dialog position, where the skip view is hidden instead of counting
     * down.
     */
    private boolean countDownEnabled = true;

    public ZxSplashAdView(SplashAdConfig adConfig, ApiAdResultBean.ApiFeedAdBean adBean, SplashViewListener listener) {
        super(adConfig, adBean);
        this.listener = listener;
        container = adConfig.getContainer();
        this.adBean = adBean;
        // For ad_task_read_splash this sets the plain splash type, while the request's onAdLoaded
        // sets the float dialog type for that position.
        if (PositionCode.ad_float_dialog == adConfig.getPositionCode()) {
            adConfig.setAdViewType(ZxAdViewType.AD_VIEW_SPLASH_FLOAT_DIALOG_ZX);
        } else {
            adConfig.setAdViewType(ZxAdViewType.AD_VIEW_SPLASH_ZX);
        }
    }

    @Override
    protected void bindAdView(View view, ApiAdResultBean.ApiFeedAdBean adData, AdListener listener) {
        super.bindAdView(view, adData, listener);
        // Kept so that the image callback can add it to the container later.
        rootView = view;
        // The layout must contain skip_view and iv_splash. A missing id yields null, and the next
        // call then throws NullPointerException.
        skipView = (SkipView) view.findViewById(ZxResourceIds.Id.skip_view);
        skipView.setOnSkipListener(this);
        skipView.setOnTimeOverListener(this);
        if (mAdConfig.getPositionCode() == PositionCode.ad_float_dialog) {
            countDownEnabled = false;
        }
        splashImage = (ImageView) view.findViewById(ZxResourceIds.Id.iv_splash);
        // The image load starts last because its callback uses skipView, splashImage and
        // countDownEnabled, which are all set above.
        loadImage();
    }


    private void loadImage() {
        Glide.with(splashImage).load(adBean.getImageUrl()).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, Transition<? super Drawable> transition) {
                if (released) {
                    Logger.d("ZxAdLogger", "image ready while isRelease = true");
                    return;
                }
                if (resource instanceof WebpDrawable) {
                    WebpDrawable webpDrawable = (WebpDrawable) resource;
                    //设置无限循环
                    webpDrawable.setLoopCount(-1);
                    webpDrawable.start();
                }
                // The request hears of success before the layout is attached, so it stops its
                // timer and reports success first.
                splashImage.setImageDrawable(resource);
                if (listener != null) {
                    listener.onImageLoaded(true);
                }
                // Clearing the container first leaves the splash root as its only child, and the
                // container itself is then made non-clickable.
                container.removeAllViews();
                container.addView(rootView);
                container.setClickable(false);
                // Float dialog splashes hide the skip view. All others start its countdown only
                // now, once the ad is in the container.
                if (countDownEnabled) {
                    skipView.countDown();
                } else {
                    skipView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // Failure is forwarded as onImageLoaded(false) only while the view is not
                // released, and the request turns it into an image error.
                if (!released) {
                    if (listener != null) {
                        listener.onImageLoaded(false);
                    }
                } else {
                    Logger.d("ZxAdLogger", "load image failed while isRelease = true");
                }
            }
        });
    }

    @Override
    public void release() {
        super.release();
        released = true;
        // skipView is still null if release comes before bindAdView has run.
        if (skipView != null) {
            skipView.stopCountDown();
        }
    }

    @Override
    public void onSkip() {
        if (listener != null) {
            listener.onAdSkip();
        }
    }

    @Override
    public void onTimeOver() {
        if (listener != null) {
            listener.onAdTimeOver();
        }
    }

    @Override
    protected void bindData(View view, Object adData, AdListener listener) {
        // Casts the generic data to a feed bean; any other type throws ClassCastException.
        bindAdView(view, (ApiAdResultBean.ApiFeedAdBean) adData, listener);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (skipView != null) {
            // Tells the skip view that the ad was clicked.
            skipView.setClickAd(true);
        }
        // Dismissal runs 50 ms after super.onClick, posted on the clicked view, and only a
        // listener that is a ZXSplashAdListener gets onADDismissed.
        v.postDelayed(() -> {
            if (adListener != null && adListener instanceof ZXSplashAdListener) {
                ((ZXSplashAdListener) adListener).onADDismissed();
            }
        }, 50L);
    }

    /**
     * These are callbacks from the view to its request. After release, onImageLoaded is not sent.
     */
    interface SplashViewListener {

        void onAdSkip();

        void onAdTimeOver();

        /**
         * true is sent from onResourceReady and false from onLoadFailed.
         */
        void onImageLoaded(boolean success);
    }
}
