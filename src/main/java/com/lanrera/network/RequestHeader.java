/*
 * Names of the headers HttpCommonInterceptor sets on every request. It also holds per-request
 * control headers that the interceptors read and strip before the request leaves the client.
 */
package com.lanrera.network;

import android.support.annotation.Keep;

@Keep
public interface RequestHeader {

    String VERSION_NAME = "v";
    String VERSION_CODE = "vc";
    String PACKAGE_NAME = "package_name";
    String DEVICE_MODEL = "device_model";
    String ANDROID_VERSION = "os";
    String UNIQUE_ID = "unique_id";
    /**
     * A request may carry uid or access_token itself to override the config values. access_token
     * is removed and sent as Authorization instead, while uid is sent as given.
     */
    String ACCESS_TOKEN = "access_token";
    String UID = "uid";
    String SCREEN_SIZE = "screen_size";
    String APP_CHANNEL = "app_channel";
    String NETWORK_TYPE = "net";
    String BRAND = "brand";
    String LANGUAGE = "language";
    String IMEI = "imei";
    String SN = "sn";
    String LOCATION_LATITUDE = "location_latitude";
    String LOCATION_LONGITUDE = "location_longitude";
    String ANDROID_ID = "android_id";
    String LOCALE = "locale";
    String ZX_UDID = "zx_udid";
    String FIRST_APP_CHANNEL = "first_app_channel";
    //一次性header，只在拦截器中有效，指定base url
    String BASE_URL = "base_url";
    //一次性header，只在拦截器中有效，是否需要refresh token
    String DO_NOT_REFRESH_TOKEN = "do_not_refresh_token";
    //一次性header，只在拦截器中有效，是否需要uid和access token
    String REQUIRES_USER = "requires_user";
    /**
     * AUTHORIZATION_PREFIX keeps its trailing space, so concatenation yields "Bearer " plus the
     * token. NetworkLogger masks log lines that start with this header name.
     */
    String AUTHORIZATION = "Authorization";
    String AUTHORIZATION_PREFIX = "Bearer ";
    String GT_PUSH_ID = "gt_push_id";
    String MZ_PUSH_ID = "mz_push_id";
    String JG_PUSH_ID = "jg_push_id";
}
