/*
 * Requests one book-shelf ad through a mixed configuration that bundles a template ad setup and a
 * feed ad setup under the bookshelf_item position, then reports the outcome to the caller's
 * AdCallback. A template ad is reported as its rendered view with useTemplate true, and a feed ad
 * as its first created view with useTemplate false. Failures and clicks from all three listeners
 * go to the same callback methods. Callers start a request with load, pass resume on to the live
 * request with resume, and free every held request with release.
 */
package com.lanrera.zxbook.book.shelf.ad;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.View;

import com.lanrera.android.ad.base.AdListener;
import com.lanrera.android.ad.base.AdLoader;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.ad.base.feed.FeedAdConfig;
import com.lanrera.android.ad.base.feed.ZXFeedAdListener;
import com.lanrera.android.ad.base.mix.MixAdConfig;
import com.lanrera.android.ad.base.template.TemplateAdConfig;
import com.lanrera.android.ad.base.template.TemplateAdListener;

import java.util.List;
import java.util.Map;

public class BookShelfAdManager {

    private AdRequest previousRequest;
    private AdRequest currentRequest;

    /**
     * Requests are kept one generation back: each load releases the request from two loads ago,
     * moves the current one to previous, and then starts a new one. For example, after a second
     * load the first request is still held as previous until the third load or release.
     */
    public void load(Activity activity, AdCallback callback) {

        if (previousRequest != null) {
            previousRequest.release();
        }
        previousRequest = currentRequest;
        currentRequest = null;

        TemplateAdConfig templateAdConfig = new TemplateAdConfig();
        templateAdConfig.setActivity(activity);
        templateAdConfig.setAdViewWidth(80);
        templateAdConfig.setAdViewHeight(0);
        templateAdConfig.setListener(new TemplateAdListener() {
            @Override
            public void onAdViewRender(View view) {
                callback.onAdLoaded(view, true);
            }

            @Override
            public void onAdRequest() {
            }

            @Override
            public void onAdRequestSuccess(@Nullable AdRequest adRequest) {

            }

            @Override
            public void onAdRequestError(int i, String s, @Nullable AdRequest adRequest) {
                callback.onAdFailed();
            }

            @Override
            public void onAdClicked() {
                callback.onAdClicked();
            }

            @Override
            public void onAdStats(String s, Map<String, String> map) {

            }

            @Override
            public void onAdExposed() {

            }
        });

        FeedAdConfig feedAdConfig = new FeedAdConfig();
        feedAdConfig.setActivity(activity);
        feedAdConfig.setAdCount(1);
        feedAdConfig.setListener(new ZXFeedAdListener() {
            @Override
            public void onAdRequest() {
            }

            @Override
            public void onAdRequestSuccess(@Nullable AdRequest adRequest) {

            }

            @Override
            public void onAdRequestError(int i, String s, @Nullable AdRequest adRequest) {
                callback.onAdFailed();
            }

            @Override
            public void onAdViewCreated(List<View> adViews, AdRequest adRequest) {
                // A null or empty list, or a null first entry, is reported as a failure; only the
                // first view is used, which matches the requested count of one.
                if (adViews == null
                        || adViews.size() == 0
                        || adViews.get(0) == null) {
                    callback.onAdFailed();
                } else {
                    callback.onAdLoaded(adViews.get(0), false);
                }
            }

            @Override
            public void onAdClicked() {
                callback.onAdClicked();
            }

            @Override
            public void onAdFreeClicked() {

            }

            @Override
            public void onAdStats(String s, Map<String, String> map) {

            }

            @Override
            public void onAdExposed() {

            }
        });

        MixAdConfig mixAdConfig = new MixAdConfig();
        mixAdConfig.setTemplateAdConfig(templateAdConfig);
        mixAdConfig.setFeedAdConfig(feedAdConfig);
        mixAdConfig.setPositionCode(PositionCode.bookshelf_item);
        // The mixed listener only relays errors and clicks; request, success, exposure and stats
        // events are ignored.
        mixAdConfig.setListener(new AdListener() {
            @Override
            public void onAdRequest() {

            }

            @Override
            public void onAdRequestSuccess(@Nullable AdRequest adRequest) {

            }

            @Override
            public void onAdRequestError(int i, String s, @Nullable AdRequest adRequest) {
                callback.onAdFailed();
            }

            @Override
            public void onAdExposed() {

            }

            @Override
            public void onAdClicked() {
                callback.onAdClicked();
            }

            @Override
            public void onAdStats(String s, Map<String, String> map) {

            }
        });

        // The returned request is the one that resume and release act on.
        currentRequest = AdLoader.load(mixAdConfig);
    }

    public void resume() {
        if (currentRequest != null) {
            currentRequest.onResume();
        }
    }

    /**
     * Both held requests are released and nulled, so a later load has nothing old to release and a
     * repeated call does nothing.
     */
    public void release() {
        if (previousRequest != null) {
            previousRequest.release();
            previousRequest = null;
        }
        if (currentRequest != null) {
            currentRequest.release();
            currentRequest = null;
        }
    }

    /**
     * useTemplate is true for template-rendered ads and false for feed ads.
     */
    public interface AdCallback {
        void onAdLoaded(View adView, boolean useTemplate);

        void onAdFailed();

        void onAdClicked();
    }
}
