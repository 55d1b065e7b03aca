/*
 * Shows an in-house splash ad. It picks the first FirstScreenAd whose time window contains the
 * current time, inflates the splash layout into the caller's container, wires the image and button
 * clicks, and starts a 3-second timeout. After the container's first layout it loads the ad image
 * through Glide at the container's size with FixBottomTransform; on success it reports to the
 * listener and starts the SkipView countdown. The timeout, the load failure and the load success
 * all check and set imageLoaded, so whichever comes first reports and the others are ignored.
 */
package com.lanrera.android.ad.base.splash.self;

import com.lanrera.android.ad.base.R;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.lanrera.android.ad.base.AdListener;
import com.lanrera.android.ad.base.AdListenerWrapper;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.ad.base.VelriZoSdk;
import com.lanrera.android.ad.base.ZxAdError;
import com.lanrera.android.ad.base.config.FirstScreenAd;
import com.lanrera.android.ad.base.download.DownloadStateListener;
import com.lanrera.android.ad.base.download.DownloadTask;
import com.lanrera.android.ad.base.download.InstallPackageInfo;
import com.lanrera.android.ad.base.download.SystemDownloader;
import com.lanrera.android.ad.base.download.SystemManualInstaller;
import com.lanrera.android.ad.base.splash.SkipView;
import com.lanrera.android.ad.base.splash.SplashAdConfig;
import com.lanrera.android.ad.base.splash.SplashAdLoader;
import com.lanrera.android.ad.base.splash.ZXSplashAdListener;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.ToastUtil;

import java.util.List;

public class SelfSplashAdLoader implements SplashAdLoader {

    private DownloadTask downloadTask;

    /**
     * Cleared at the start of each load by resetState; nothing else in this class sets it.
     */
    protected boolean redirected;

    /**
     * Set after either the image click or the button click has been reported to the listener.
     */
    protected boolean adClicked;

    //图片加载是否已结束（成功或失败，用于超时检测）
    private boolean imageLoaded;

    @Override
    public AdRequest load(IAdConfig adConfig) {
        // The config must be a SplashAdConfig, and its listener a ZXSplashAdListener, or the casts
        // throw ClassCastException.
        return loadAd((SplashAdConfig) adConfig);
    }

    public AdRequest loadAd(SplashAdConfig adConfig) {

        final ZXSplashAdListener listener = (ZXSplashAdListener) adConfig.getListener();
        final ViewGroup container = adConfig.getContainer();

        ZXSelfSplashAdRequest adRequest = new ZXSelfSplashAdRequest(listener);

        FirstScreenAd firstScreenAd = findActiveFirstScreenAd(adConfig.getAdGroup().firstScreenAds);

        // With no ad active now, the error is reported and nothing is added to the container; the
        // state flags are not reset in this case.
        if (firstScreenAd == null) {

            listener.onAdRequestError(-3017, "self_first_screen_ad_is_null", null);
            return AdRequest.DEFAULT_IMPL;
        }

        resetState();

        // Inflated without a parent, so the root gets no layout params from XML; full-size params
        // are set explicitly.
        View adContainer = LayoutInflater.from(adConfig.getActivity()).inflate(R.layout.zx_splash_ad_view, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        adContainer.setLayoutParams(params);

        final ImageView selfAdImageView = adContainer.findViewById(R.id.self_ad_iv);

        View adView = adContainer.findViewById(R.id.tv_ad);

        //配置官方广告文案隐藏
        adView.setVisibility(View.GONE);

        final SkipView skipView = adContainer.findViewById(R.id.skip_view);

        skipView.setOnSkipListener(adRequest);
        skipView.setOnTimeOverListener(adRequest);
        // Kept invisible until the image is shown; the ad request object receives both the skip
        // callback and the time-over callback.
        skipView.setVisibility(View.INVISIBLE);

        // Zero or negative staySeconds keeps SkipView's default of 5 seconds.
        if (firstScreenAd.staySeconds > 0) {

            skipView.setCountDownTime(firstScreenAd.staySeconds);
        }

        selfAdImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An http or https URL whose action query parameter is download starts a package
                // download and reports an empty string. Any other parseable URL is reported
                // unchanged, and a parse exception also reports an empty string. adClicked is set
                // either way.
                Uri uri = null;
                try {
                    uri = Uri.parse(firstScreenAd.imageRedirectUrl);
                } catch (Exception e) {
                    Logger.e("ZxAdLogger", "SelfSplashAdLoader --- Exception: ", e);
                }
                String result = "";
                if (uri != null) {
                    String scheme = uri.getScheme();
                    String action = uri.getQueryParameter("action");
                    if (("http".equals(scheme) || "https".equals(scheme)) && "download".equals(action)) {
                        downloadApp(uri);
                    } else {
                        result = firstScreenAd.imageRedirectUrl;
                    }
                }
                listener.onSelfAdClicked(result);
                adClicked = true;
            }
        });

        // Same redirect rule as the image click, applied to buttonRedirectUrl.
        View button = adContainer.findViewById(R.id.splash_button);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = null;
                try {
                    uri = Uri.parse(firstScreenAd.buttonRedirectUrl);
                } catch (Exception e) {
                    Logger.e("ZxAdLogger", "SelfSplashAdLoader --- Exception: ", e);
                }
                String result = "";
                if (uri != null) {
                    String scheme = uri.getScheme();
                    String action = uri.getQueryParameter("action");
                    if (("http".equals(scheme) || "https".equals(scheme)) && "download".equals(action)) {
                        downloadApp(uri);
                    } else {
                        result = firstScreenAd.buttonRedirectUrl;
                    }
                }
                listener.onSelfAdClicked(result);
                adClicked = true;
            }
        });

        // Existing children are removed, so the container shows only this ad.
        container.removeAllViews();
        container.addView(adContainer);

        //请求超时检测
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!imageLoaded && listener != null) {
                    imageLoaded = true;
                    listener.onAdRequestError(ZxAdError.TIMEOUT.code, ZxAdError.TIMEOUT.msg, null);
                }
            }
        }, 3000);

        listener.onAdRequest();

        // Waits for layout so the container has its real width and height for Glide's override
        // size; the listener removes itself so the image loads only once.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                loadImage(container, listener, firstScreenAd, selfAdImageView, skipView, adRequest);
            }
        });

        return adRequest;
    }

    /**
     * Returns the first ad in list order whose window strictly contains now. The bounds are
     * exclusive, so with startTime 100 and endTime 200, a current time of exactly 200 matches
     * nothing. A null or empty list gives null.
     */
    private FirstScreenAd findActiveFirstScreenAd(List<FirstScreenAd> firstScreenAds) {

        if (firstScreenAds == null || firstScreenAds.isEmpty()) {

            return null;
        } else {

            long currentTime = System.currentTimeMillis();

            for (FirstScreenAd firstScreenAd : firstScreenAds) {

                //判断广告开启结束时间
                if (currentTime > firstScreenAd.startTime && currentTime < firstScreenAd.endTime) {

                    return firstScreenAd;
                }
            }
        }

        return null;
    }

    private void resetState() {
        redirected = false;
        adClicked = false;
        imageLoaded = false;
    }

    /**
     * Needs a non-empty package_name query parameter; the whole URI string becomes the download
     * URL.
     */
    private void downloadApp(Uri uri) {
        Logger.d("ZxAdLogger", "SelfSplashAdLoader --- downloadApp()");
        final String packageName = uri.getQueryParameter("package_name");
        final String url = uri.toString();
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(url)) {
            Logger.d("ZxAdLogger", "SelfSplashAdLoader --- downloadApp(), packageName or url is empty");
            return;
        }
        Logger.d("ZxAdLogger", "SelfSplashAdLoader --- packageName = " + packageName);
        InstallPackageInfo installPackageInfo = new InstallPackageInfo(packageName, url, 0L);
        final Context context = VelriZoSdk.getInstance().getContext();
        // A one-element array lets the listener reach the task created in the same statement. It
        // is filled before startDownload, so onSuccess can read the storage path.
        final DownloadTask[] taskHolder = new DownloadTask[1];
        downloadTask = new DownloadTask(context, installPackageInfo, new DownloadStateListener() {
            private boolean toastShown;

            @Override
            public void onProgress(long id, int progress) {
                // The start toast is shown once, on the first progress callback.
                if (!toastShown) {
                    ToastUtil.showShort("开始下载");
                    toastShown = true;
                }
            }

            @Override
            public void onSuccess(long id) {
                SystemManualInstaller.install(context, taskHolder[0].getStoragePath());
            }

            @Override
            public void onError(long id, String msg) {

            }

            @Override
            public void onCancel(long id) {

            }

            @Override
            public void onPause(long id) {

            }
        });
        //必须调用这句话才能开始下载
        taskHolder[0] = downloadTask;
        new SystemDownloader(context).startDownload(downloadTask);
    }

    private void loadImage(ViewGroup container, final AdListener listener, final FirstScreenAd firstScreenAd, final ImageView imageView, final SkipView skipView, final AdRequest adRequest) {

        // Requests the bitmap at the container's measured size so FixBottomTransform fills it
        // exactly.
        RequestOptions requestOptions = new RequestOptions().override(container.getWidth(), container.getHeight()).transform(new FixBottomTransform());

        Glide.with(imageView).load(firstScreenAd.imageUrl).apply(requestOptions).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Ignored if the timeout already fired; otherwise reports error -3003 with the
                    // exception message, or an empty string when there is none. Returning false
                    // leaves Glide's default failure handling in place.
                    if (imageLoaded) {
                        return false;
                    }
                    imageLoaded = true;
                    listener.onAdRequestError(-3003, e == null ? "" : e.getMessage(), adRequest);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Returning false lets the SimpleTarget below receive the drawable.
                    return false;
                }
            }).into(new SimpleTarget<Drawable>() {

            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                // Dropped if the timeout already reported. Otherwise it displays the image,
                // reports success and exposure, then shows SkipView and starts its countdown, in
                // that order.
                if (imageLoaded) {
                    return;
                }
                imageLoaded = true;
                imageView.setImageDrawable(resource);
                listener.onAdRequestSuccess(adRequest);
                listener.onAdExposed();
                AdListenerWrapper.handleAdLocalExposed(listener);
                skipView.setVisibility(View.VISIBLE);
                skipView.countDown();
            }
        });
    }
}
