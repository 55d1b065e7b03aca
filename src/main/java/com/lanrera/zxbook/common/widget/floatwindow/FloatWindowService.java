/*
 * Declares the Retrofit request for the floating entry this device id should get. The Observable
 * sends the request when subscribed and emits the wrapped result.
 */
package com.lanrera.zxbook.common.widget.floatwindow;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The floating entry offered to this device.
 */
@ApiService
public interface FloatWindowService {
    @GET("/system/floatWindow/get")
    Observable<HttpResultBean<FloatWidgetBean>> getFloatWidgetInfo(@Query("deviceId") String deviceId);
}
