package com.lanrera.android.update.zx;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import retrofit2.http.GET;

/**
 * The update server: the newer version of this program, or no value when there is none.
 */
@ApiService
public interface UpdateApi {
    @GET("/system/app/update")
    HttpResultBean<UpdateConfigBean> checkUpdate();
}
