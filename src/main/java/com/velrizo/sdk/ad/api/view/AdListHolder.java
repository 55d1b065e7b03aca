/*
 * A result callback that is also given a list of renderers.
 */
package com.velrizo.sdk.ad.api.view;

import com.velrizo.sdk.ad.api.AdCallback;

import java.util.List;

public interface AdListHolder extends AdCallback {

    void setRenderers(List<AdRenderer> renderers);

}
