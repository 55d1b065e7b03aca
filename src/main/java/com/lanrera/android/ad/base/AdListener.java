package com.lanrera.android.ad.base;

import java.util.Map;

public interface AdListener {
    void onAdRequest();

    void onAdRequestSuccess(AdRequest request);

    void onAdRequestError(int code, String message, AdRequest request);

    void onAdExposed();

    void onAdClicked();

    void onAdStats(String event, Map<String, String> params);
}
