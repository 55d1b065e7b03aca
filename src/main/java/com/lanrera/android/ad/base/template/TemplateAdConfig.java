/*
 * Marks an ad config as the template format by returning AdFormat.TEMPLATE, and adds nothing else
 * to BaseAdConfig.
 */
package com.lanrera.android.ad.base.template;

import android.support.annotation.Keep;

import com.lanrera.android.ad.base.BaseAdConfig;
import com.lanrera.android.ad.base.config.AdFormat;

@Keep
public class TemplateAdConfig extends BaseAdConfig {

    @Override
    public AdFormat getType() {
        return AdFormat.TEMPLATE;
    }
}
