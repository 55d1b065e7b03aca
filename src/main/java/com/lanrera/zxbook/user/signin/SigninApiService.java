/*
 * Retrofit interface that fetches today's sign-in status and the sign-in page link.
 */
package com.lanrera.zxbook.user.signin;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import retrofit2.http.GET;

@ApiService
public interface SigninApiService {
    @GET("/user/signin/status")
    HttpResultBean<SigninInfo> getSigninStatus();
}
