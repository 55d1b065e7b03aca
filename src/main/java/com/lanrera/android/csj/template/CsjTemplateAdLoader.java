/*
 * Adapts the generic template loader interface: load casts the config to TemplateAdConfig and
 * returns a CsjTemplateAdRequest, which starts the SDK request in its constructor.
 */
package com.lanrera.android.csj.template;

import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.ad.base.template.TemplateAdConfig;
import com.lanrera.android.ad.base.template.TemplateAdLoader;

/**
 * 穿山甲模板广告
 */
public class CsjTemplateAdLoader implements TemplateAdLoader {
    @Override
    public AdRequest load(IAdConfig config) {
        // Any other config type throws ClassCastException.
        return createRequest((TemplateAdConfig) config);
    }

    public AdRequest createRequest(TemplateAdConfig config) {
        return new CsjTemplateAdRequest(config);
    }
}
