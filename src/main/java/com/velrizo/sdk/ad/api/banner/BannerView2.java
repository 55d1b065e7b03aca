/*
 * Banner contract: attach to or detach from a container, and report a timestamp and an info map.
 */
package com.velrizo.sdk.ad.api.banner;

import android.view.ViewGroup;

import java.util.Map;

public interface BannerView2 {

    void attach(ViewGroup container);

    void detach();

    long getTimestamp();

    Map<String, Object> getInfo();
}
