/*
 * Config for floating ads: reports the FLOAT format and carries a container set through
 * setContainer.
 */
package com.lanrera.android.ad.base.floating;

import android.view.ViewGroup;

import com.lanrera.android.ad.base.BaseAdConfig;
import com.lanrera.android.ad.base.config.AdFormat;

public class FloatAdConfig extends BaseAdConfig {
    /**
     * Package-private, so classes in this package read it directly; it stays null until
     * setContainer is called.
     */
    ViewGroup container;

    @Override
    public AdFormat getType() {
        return AdFormat.FLOAT;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

}
