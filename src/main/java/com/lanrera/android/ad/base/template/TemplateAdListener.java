/*
 * Listener for template ads that adds one callback delivering the rendered ad view.
 */
package com.lanrera.android.ad.base.template;

import android.view.View;

import com.lanrera.android.ad.base.AdListener;

public interface TemplateAdListener extends AdListener {
    void onAdViewRender(View view);
}
