/*
 * Attaches device, app, push and user identity headers to every request and turns a per-request
 * access_token into a Bearer Authorization header. It honours the one-shot requires_user and
 * base_url control headers, then sends the request. A 401 response is converted into
 * UnauthorizedException, which the outer RefreshTokenInterceptor catches so it can refresh and
 * retry. Device data is read fresh on each call, and user values are read fresh from the config.
 */
package com.lanrera.network.interceptor;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lanrera.android.utils.ChannelUtil;
import com.lanrera.android.utils.device.DeviceUtils;
import com.lanrera.network.NetworkConfig;
import com.lanrera.network.NetworkManager;
import com.lanrera.network.NetworkType;
import com.lanrera.network.RequestHeader;
import com.lanrera.network.UnauthorizedException;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

@Keep
public class HttpCommonInterceptor implements Interceptor {

    private Context mContext;
    private NetworkConfig mConfig;

    public HttpCommonInterceptor(Context context, @NonNull NetworkConfig config) {
        this.mContext = context;
        this.mConfig = config;
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // Edits go to a copy; the original request is still consulted for control headers that are
        // removed from the copy.
        Request.Builder builder = originalRequest.newBuilder();

        // 此处可以添加一些header
        addNoNullHeader(builder, RequestHeader.ANDROID_VERSION, DeviceUtils.getAndroidVersion());
        addNoNullHeader(builder, RequestHeader.SCREEN_SIZE, DeviceUtils.getScreenSize(mContext));
        addNoNullHeader(builder, RequestHeader.LANGUAGE, DeviceUtils.getSystemLanguage(mContext));
        addNoNullHeader(builder, RequestHeader.LOCALE, DeviceUtils.getLocaleStr(mContext));
        addNoNullHeader(builder, RequestHeader.IMEI, DeviceUtils.getIMEI(mContext));
        addNoNullHeader(builder, RequestHeader.SN, DeviceUtils.getSN());
        addNoNullHeader(builder, RequestHeader.UNIQUE_ID, mConfig.uniqueId());
        addNoNullHeader(builder, RequestHeader.ANDROID_ID, mConfig.androidId());
        addNoNullHeader(builder, RequestHeader.ZX_UDID, mConfig.getZxUdid());
        addNoNullHeader(builder, RequestHeader.DEVICE_MODEL, DeviceUtils.getDeviceModel());

        String packageName = mContext.getPackageName();
        addNoNullHeader(builder, RequestHeader.VERSION_NAME, mConfig.versionName());
        addNoNullHeader(builder, RequestHeader.VERSION_CODE, String.valueOf(mConfig.versionCode()));
        addNoNullHeader(builder, RequestHeader.PACKAGE_NAME, packageName);
        addNoNullHeader(builder, RequestHeader.APP_CHANNEL, ChannelUtil.getAppChannel(mContext));
        addNoNullHeader(builder, RequestHeader.FIRST_APP_CHANNEL, ChannelUtil.getFirstAppChannel(mContext));

        addNoNullHeader(builder, RequestHeader.GT_PUSH_ID, mConfig.pushGtId());
        addNoNullHeader(builder, RequestHeader.MZ_PUSH_ID, mConfig.pushMzId());
        addNoNullHeader(builder, RequestHeader.JG_PUSH_ID, mConfig.pushJgId());

        // Location headers are omitted entirely when no location is available, unlike the other
        // headers, which are sent empty.
        Location location = DeviceUtils.getLocation(mContext);
        if (location != null) {
            addNoNullHeader(builder, RequestHeader.LOCATION_LATITUDE, String.valueOf(location.getLatitude()));
            addNoNullHeader(builder, RequestHeader.LOCATION_LONGITUDE, String.valueOf(location.getLongitude()));
        }
        NetworkType networkType = NetworkManager.getInstance().getNetworkType();
        // A null network type becomes an empty header value.
        addNoNullHeader(builder, RequestHeader.NETWORK_TYPE, networkType == null ? null : networkType.name());
        addNoNullHeader(builder, RequestHeader.BRAND, DeviceUtils.getBrand().toLowerCase());
        //如果单个请求指定了uid和access_token，使用指定的，删除指定的access_token header
        String uid = originalRequest.header(RequestHeader.UID);
        if (uid == null) {
            // The config uid is a long, so this fallback is never empty (e.g. 0 becomes "0"). uid
            // can be empty only when the request sent an empty uid header itself.
            uid = String.valueOf(mConfig.uid());
        }
        addNoNullHeader(builder, RequestHeader.UID, uid);
        String accessToken = originalRequest.header(RequestHeader.ACCESS_TOKEN);
        if (accessToken == null) {
            accessToken = mConfig.accessToken();
        } else {
            // The per-request token must not travel as a raw header, so it is removed here and
            // sent only as Authorization.
            builder.removeHeader(RequestHeader.ACCESS_TOKEN);
        }
        // A null or empty token adds no Authorization header.
        if (!TextUtils.isEmpty(accessToken)) {
            addNoNullHeader(builder, RequestHeader.AUTHORIZATION, RequestHeader.AUTHORIZATION_PREFIX + accessToken);
        }
        //有些请求需要验证用户，uid或access token为空时抛出异常
        String requireUser = originalRequest.header(RequestHeader.REQUIRES_USER);
        // The header's presence triggers the check whatever its value. The exception is thrown
        // before proceed, so no network call is made.
        if (requireUser != null) {
            builder.removeHeader(RequestHeader.REQUIRES_USER);
            if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(accessToken)) {
                throw new IllegalArgumentException("requires user, uid = " + uid + ", accessToken = " + accessToken);
            }
        }
        //单个请求指定base url
        String baseUrl = originalRequest.header(RequestHeader.BASE_URL);
        if (baseUrl != null) {
            builder.removeHeader(RequestHeader.BASE_URL);
            Uri uri = Uri.parse(baseUrl);
            builder.url(originalRequest.url().newBuilder()
                    .scheme(uri.getScheme())
                    .host(uri.getHost())
                    .toString());
        }
        Request request = builder.build();
        Response response = chain.proceed(request);
        // The body is closed to release the connection before throwing. The exception then unwinds
        // to RefreshTokenInterceptor, which sits outside this interceptor.
        if (response.code() == 401) {
            response.close();
            throw new UnauthorizedException();
        }
        return response;
    }

    private void addNoNullHeader(Request.Builder builder, String key, String value) {
        // header() replaces any existing value, and null becomes an empty string, so each of these
        // keys is always sent.
        builder.header(key, value == null ? "" : value);
    }
}
