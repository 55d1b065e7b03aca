/*
 * Holds the endpoint addresses for search-engine and card data, plus two fixed arrays of long
 * values.
 */
package com.lanrera.android.hybrid.support.browser.download;

import com.lanrera.android.utils.device.DeviceUtils;

public class DownloadUrls {
    public static String searchEngineUrl = "https://browser.example/static/search_engine/get";
    public static String cardUrl = "http://browser.example/static/card/get?page=index";

    static {
        // Runs once when the class loads: on international products both endpoints are swapped.
        // The fields are public and non-final, so other code can still reassign them afterwards.
        if (DeviceUtils.isProductInternational()) {
            cardUrl = "http://browser-intl.example/v1/public/cards/site/content";
            searchEngineUrl = "http://browser-intl.example/v1/public/search/engines";
        }
    }

    public static long[] encodedSeedsA = {
            4578339078079768131L,
            2874843016732658655L,
            -5957263892566064576L,
    };

    public static long[] encodedSeedsB = {
            3303136798610569818L,
            -8941181070534382691L,
            4269075472094830223L,
    };
}
