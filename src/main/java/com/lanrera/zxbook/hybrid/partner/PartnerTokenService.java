/*
 * Declares the request for the signed-in user's partner token, returned directly as the wrapped
 * result rather than as an Observable.
 */
package com.lanrera.zxbook.hybrid.partner;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import retrofit2.http.GET;

@ApiService
public interface PartnerTokenService {
    @GET("/user/partner/token")
    HttpResultBean<PartnerTokenInfo> getToken();
}
