/*
 * Ad loader type fixed to TemplateAdConfig, declaring nothing beyond IAdLoader.
 */
package com.lanrera.android.ad.base.template;

import com.lanrera.android.ad.base.IAdLoader;

public interface TemplateAdLoader extends IAdLoader<TemplateAdConfig> {

}
