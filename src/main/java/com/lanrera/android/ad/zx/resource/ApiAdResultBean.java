package com.lanrera.android.ad.zx.resource;

import android.support.annotation.Keep;

import java.util.List;

/**
 * The ad server's answer for one slot: the ads, the slot's rotation index for the next request and
 * the provider that filled it.
 */
@Keep
public class ApiAdResultBean {
    public List<ApiFeedAdBean> apiAdResultVo;
    public String zxIndex;
    public String providerCode;
    public String providerId;

    @Keep
    public static class ApiFeedAdBean {
        public String adid;
        public String title;
        public String content;
        /** Landing page, download or deep link, by interactionType 1, 2, 3. */
        public String url;
        public int interactionType;
        /** "type_horizontal", "type_horizontal_zt" or a vertical type. */
        public String showType;
        public List<String> imgUrls;
        public AdEvent event;
        public DeepLink deeplinkVo;
        public AppInfo admAppVo;

        public String getImageUrl() {
            return imgUrls == null || imgUrls.isEmpty() ? null : imgUrls.get(0);
        }
    }

    /** Tracking URLs to call at each step. */
    @Keep
    public static class AdEvent {
        public List<String> exposure;
        public List<String> click;
        public List<String> download;
        public List<String> downloaded;
        public List<String> install;
        public List<String> open;
    }

    /** A deep link and where to go when no app takes it: 1 web page, 2 download. */
    @Keep
    public static class DeepLink {
        public String url;
        public int fallbackType;
        public String fallbackUrl;
    }

    @Keep
    public static class AppInfo {
        public String packageName;
        public String name;
    }
}
