package com.lanrera.zxbook.user.setting.account;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Account removal: what the account still holds, then the removal (confirmProperty: the user
 * agreed to lose what it holds).
 */
@ApiService
public interface DeleteAccountApi {
    @GET("/user/account/delete/prepare")
    HttpResultBean<DeleteAccountPrepareInfo> getPrepareDeleteInfo();

    @FormUrlEncoded
    @POST("/user/account/delete")
    HttpResultBean<Boolean> removeAccount(@Field("confirmProperty") boolean confirmProperty);
}
