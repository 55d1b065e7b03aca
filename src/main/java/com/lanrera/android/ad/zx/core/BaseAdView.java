/*
 * Binds one fetched ad to a view from `ZxAdViewCreator` and wires its events. `buildAdData` maps
 * the ad to a title, a description and a single image, plus a download button label for download
 * ads. `bindAdView` stores the listener and makes the whole view clickable. Exposure sends the
 * exposure pings and then notifies the listener; a click runs `AdClickHandler`, sends the click
 * pings and notifies the listener.
 */
package com.lanrera.android.ad.zx.core;

import android.view.View;

import com.lanrera.android.ad.base.AdListener;
import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.ad.base.ZxAdViewCreator;
import com.lanrera.android.ad.base.ZxViewAdData;
import com.lanrera.android.ad.base.util.ImageUtils;
import com.lanrera.android.ad.zx.resource.ApiAdResultBean;
import com.lanrera.android.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class BaseAdView extends ZxAdViewCreator implements View.OnClickListener {

    protected AdListener adListener;
    private AdEventReporter eventReporter;
    private AdClickHandler clickHandler;

    @Override
    protected void bindData(View view, Object obj, AdListener adListener) {
        bindAdView(view, (ApiAdResultBean.ApiFeedAdBean)obj, adListener);
    }

    @Override
    protected ZxViewAdData convert2ZXFeedAdData(Object o) {
        return buildAdData((ApiAdResultBean.ApiFeedAdBean) o);
    }

    public BaseAdView(IAdConfig adConfig, ApiAdResultBean.ApiFeedAdBean apiNativeAd) {
        super(adConfig, apiNativeAd);
        eventReporter = new AdEventReporter(apiNativeAd);
        clickHandler = new AdClickHandler(adConfig, apiNativeAd);
    }

    protected ZxViewAdData buildAdData(ApiAdResultBean.ApiFeedAdBean feedAdBean) {
        ZxViewAdData zxViewAdData = new ZxViewAdData();
        zxViewAdData.setTitle(feedAdBean.title);
        zxViewAdData.setDesc(feedAdBean.content);
        List<String> images = new ArrayList<>();
        String url = feedAdBean.getImageUrl();
        // The material type goes on the config's event bean: "gif" when `ImageUtils.supportWebP`
        // accepts the url, otherwise "pic".
        if (ImageUtils.supportWebP(url)) {
            mAdConfig.getEventBean().adMaterialType = "gif";
        } else {
            mAdConfig.getEventBean().adMaterialType = "pic";
        }
        // Interaction type 2 is the one `AdClickHandler` routes to a download, hence the download
        // button label.
        if (feedAdBean.interactionType == 2) {
            zxViewAdData.setButtonText("立即下载");
        }
        images.add(url);
        zxViewAdData.setImageList(images);
        zxViewAdData.setOriginData(feedAdBean);
        return zxViewAdData;
    }

    protected void bindAdView(View view, ApiAdResultBean.ApiFeedAdBean adMessage, AdListener listener) {
        super.bindData(view, adMessage, listener);
        // `adListener` is assigned before the click listener is attached. `onClick` calls it
        // without a null check, so it only runs once the listener is set.
        this.adListener = listener;
        view.setOnClickListener(this);
    }

    @Override
    public void onLocalExposed() {
        super.onLocalExposed();
        eventReporter.reportExposure();
        if (adListener != null) {
            adListener.onAdExposed();
        }
    }

    @Override
    public void onClick(View v) {
        Logger.d("ZxAdLogger", "start ad click");
        clickHandler.handleClick();
        eventReporter.reportClick();
        adListener.onAdClicked();
    }

    @Override
    public void release() {
        super.release();
    }
}
