/*
 * Carries out a click on one fetched ad according to its interaction type. Type 1 opens the ad url
 * as a website through the SDK's ad interaction, type 2 hands the url to `AdDownloadManager`, and
 * type 3 attempts a deep link. Unknown types, empty urls and missing package names are logged and
 * otherwise ignored.
 */
package com.lanrera.android.ad.zx.core;

import android.net.Uri;
import android.text.TextUtils;

import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.ad.base.VelriZoSdk;
import com.lanrera.android.ad.zx.resource.ApiAdResultBean;
import com.lanrera.android.ad.zx.resource.Router;
import com.lanrera.android.logger.Logger;

public class AdClickHandler {

    private IAdConfig config;
    private ApiAdResultBean.ApiFeedAdBean bean;

    public AdClickHandler(IAdConfig config, ApiAdResultBean.ApiFeedAdBean bean) {
        this.config = config;
        this.bean = bean;
    }

    public void handleClick() {
        String url = bean.url;
        switch (bean.interactionType) {
            case 1:
                handleWeb(url);
                break;
            case 2:
                handleDownload(url);
                break;
            case 3:
                handleDeepLink(url);
                break;
            default:
                Logger.d("ZxAdLogger", "Unknown INTERACTION_TYPE = " + bean.interactionType);
                break;
        }
    }

    private void handleWeb(String url) {
        if (!TextUtils.isEmpty(url)) {
            VelriZoSdk.getInstance().getAdInteraction().startWebsite(config.getContext(), url);
        } else {
            Logger.d("ZxAdLogger", "handleWeb url is null");
        }
    }

    /**
     * Prefers the ad's `deeplinkVo` url. If `Router` cannot handle it, the `fallbackUrl` is opened
     * as a website (`fallbackType` 1) or downloaded (type 2). Without a deep link url, the ad's
     * own url is tried as a uri with no fallback. The `url` parameter is only used in that second
     * case.
     */
    private void handleDeepLink(String url) {
        ApiAdResultBean.DeepLink deeplink = bean.deeplinkVo;
        if (deeplink != null && !TextUtils.isEmpty(deeplink.url)) {
            Uri uri = Uri.parse(deeplink.url);
            if (!Router.handleUri(config.getContext(), uri)) {
                Logger.d("ZxAdLogger", "handleDeepLink uri start exception:" + uri);
                switch (deeplink.fallbackType) {
                    case 1:
                        handleWeb(deeplink.fallbackUrl);
                        break;
                    case 2:
                        handleDownload(deeplink.fallbackUrl);
                        break;
                    default:
                        Logger.d("ZxAdLogger", "Unknown FALLBACK_TYPE = " + deeplink.fallbackType);
                        break;
                }
            }
        } else {
            if (!TextUtils.isEmpty(url)) {
                Uri originUri = Uri.parse(url);
                if (!Router.handleUri(config.getContext(), originUri)) {
                    Logger.d("ZxAdLogger", "handleDeepLink origin uri start exception:" + originUri);
                }
            } else {
                Logger.d("ZxAdLogger", "handleDeepLink while url is null");
            }
        }
    }

    /**
     * Both a package name from `admAppVo` and a url are required. The display name may be null; it
     * is then left out of the start toast.
     */
    private void handleDownload(String url) {
        String packageName = bean.admAppVo != null ? bean.admAppVo.packageName : null;
        String name = bean.admAppVo != null ? bean.admAppVo.name : null;
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(url)) {
            Logger.d("ZxAdLogger", "handleDownload while packageName or url is null");
            return;
        }
        AdDownloadManager.getInstance().startDownload(bean, packageName, name, url);
    }
}
