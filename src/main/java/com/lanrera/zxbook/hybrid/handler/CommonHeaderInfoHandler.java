/*
 * Gathers device, app, push, network and account values into a string map and passes it to the
 * page's callback. The collection runs on the io scheduler and the map is delivered on the main
 * thread; any exception yields an empty map instead. The subscription is kept in a
 * CompositeDisposable that onDestroy disposes.
 */
package com.lanrera.zxbook.hybrid.handler;

import android.location.Location;
import android.support.annotation.NonNull;

import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.CallBack;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.HandlerMethodInfo;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.ChannelUtil;
import com.lanrera.android.utils.device.DeviceUtils;
import com.lanrera.network.NetworkManager;
import com.lanrera.network.NetworkType;
import com.lanrera.zxbook.base.push.PushManager2;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.identity.UniqueIdUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class CommonHeaderInfoHandler extends BaseUrlHandler {
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    /**
     * A fresh HashMap is built on every call. Observable.just(true) is only a trigger so the
     * device and account lookups run on the io scheduler.
     */
    @HandlerMethod
    public void getHeaderInfo(@CallBack final HandlerMethodInfo.InvokeWebCallback callback) {
        disposables.add(Observable.just(true)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(new Function<Boolean, Map<String, String>>() {
                    @Override
                    public Map<String, String> apply(Boolean ignored) throws Exception {
                        final Map<String, String> headers = new HashMap<>();
                        // The next line writes the same key again, so the final "os" value is the
                        // version with null replaced by an empty string.
                        headers.put("os", DeviceUtils.getAndroidVersion());
                        addNoNullHeader(headers, "os", DeviceUtils.getAndroidVersion());
                        addNoNullHeader(headers, "screen_size", DeviceUtils.getScreenSize(AppUtils.getContext()));
                        addNoNullHeader(headers, "language", DeviceUtils.getSystemLanguage(AppUtils.getContext()));
                        addNoNullHeader(headers, "locale", DeviceUtils.getLocaleStr(AppUtils.getContext()));
                        addNoNullHeader(headers, "imei", DeviceUtils.getIMEI(AppUtils.getContext()));
                        addNoNullHeader(headers, "sn", DeviceUtils.getSN());
                        addNoNullHeader(headers, "unique_id", UniqueIdUtils.getUniqueId());
                        addNoNullHeader(headers, "device_model", DeviceUtils.getDeviceModel());

                        String packageName = AppUtils.getContext().getPackageName();
                        // The version name and code are fixed literals here, not values read from
                        // the installed package.
                        addNoNullHeader(headers, "v", "6.1.732");
                        addNoNullHeader(headers, "vc", String.valueOf(6001732));
                        addNoNullHeader(headers, "package_name", packageName);
                        addNoNullHeader(headers, "app_channel", ChannelUtil.getAppChannel(AppUtils.getContext()));
                        addNoNullHeader(headers, "first_app_channel", ChannelUtil.getFirstAppChannel(AppUtils.getContext()));
                        addNoNullHeader(headers, "gt_push_id", PushManager2.getInstance().getGtPushId());
                        addNoNullHeader(headers, "mz_push_id", PushManager2.getInstance().getMzPushId());
                        addNoNullHeader(headers, "jg_push_id", PushManager2.getInstance().getJgPushId());
                        // The two location keys are added only when a location is available. Every
                        // other key is always present, possibly as "".
                        Location location = DeviceUtils.getLocation(AppUtils.getContext());
                        if (location != null) {
                            addNoNullHeader(headers, "location_latitude", String.valueOf(location.getLatitude()));
                            addNoNullHeader(headers, "location_longitude", String.valueOf(location.getLongitude()));
                        }
                        NetworkType networkType = NetworkManager.getInstance().getNetworkType();
                        // Stores the enum constant's name, or "" when no network type is known.
                        addNoNullHeader(headers, "net", networkType == null ? null : networkType.name());
                        addNoNullHeader(headers, "brand", DeviceUtils.getBrand());
                        // String.valueOf on a long never gives null, so uid is always the numeric
                        // id as text.
                        addNoNullHeader(headers, "uid", String.valueOf(UserManager.getInstance().getUserId()));
                        // String concatenation makes this value non-null even when the token is
                        // null, so the empty-string fallback never applies to this key.
                        addNoNullHeader(headers, "Authorization", "Bearer " + UserManager.getInstance().getAccessToken());
                        return headers;
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, String>>() {
                    @Override
                    public void accept(Map<String, String> headers) throws Exception {
                        callback.onResult(headers);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any exception during collection is logged as a warning, and the page
                        // receives an empty map instead of partial data.
                        Logger.w("CommonHeaderInfoHandler", throwable);
                        callback.onResult(new HashMap<>());
                    }
                })
        );
    }

    /**
     * Always stores the key, turning a null value into "" so the page gets a string for it. A
     * later call with the same key replaces the earlier value.
     */
    private void addNoNullHeader(@NonNull Map<String, String> headers, @NonNull String key, String value) {
        headers.put(key, value == null ? "" : value);
    }

    /**
     * Disposes the pending collection so its callback does not fire after teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }

    /**
     * Fixed lookup key; it names a common.hybrid.handler package rather than this class's own
     * package.
     */
    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.handler.CommonHeaderInfoHandler";
    }
}
