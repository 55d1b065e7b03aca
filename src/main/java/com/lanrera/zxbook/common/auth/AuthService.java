/*
 * Retrofit declarations of the account server's form-encoded POST calls. They cover guest sign-in,
 * token refresh, sending and checking a phone code, binding a guest account to a phone, switching
 * the signed-in account and claiming the guest bind award. Every call except the last takes the
 * host as its first parameter and sends it as the base_url header. Each returns the parsed
 * HttpResultBean itself rather than a Call.
 */
package com.lanrera.zxbook.common.auth;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The account server (Config.FUSER_HOST, passed as the base_url header of each call).
 */
@ApiService
public interface AuthService {
    /**
     * Exchanges the client credentials and the device ids (imei, udid) for guest tokens and a
     * profile.
     */
    @FormUrlEncoded
    @POST("/oauth/guest")
    HttpResultBean<AuthEntity> validateGuestToken(@Header("base_url") String host, @Field("grant_type") String grantType,
                                                  @Field("client_id") String clientId, @Field("client_secret") String clientSecret,
                                                  @Field("imei") String imei, @Field("udid") String udid);

    /**
     * Trades a refresh token for a new token pair.
     */
    @FormUrlEncoded
    @POST("/oauth/refresh")
    HttpResultBean<AuthEntity> refreshToken(@Header("base_url") String host, @Field("grant_type") String grantType,
                                            @Field("client_id") String clientId, @Field("refresh_token") String refreshToken);

    /**
     * Asks the server to send a code to the phone; the result is only a Boolean.
     */
    @FormUrlEncoded
    @POST("/oauth/phone/code")
    HttpResultBean<Boolean> getValidateCode(@Header("base_url") String host, @Field("grant_type") String grantType,
                                            @Field("client_id") String clientId, @Field("phone") String phone,
                                            @Field("device") String deviceInfo);

    /**
     * Signs in with the phone number and the code sent by getValidateCode.
     */
    @FormUrlEncoded
    @POST("/oauth/phone")
    HttpResultBean<AuthEntity> validatePhoneToken(@Header("base_url") String host, @Field("grant_type") String grantType,
                                                  @Field("client_id") String clientId, @Field("code") String code,
                                                  @Field("phone") String phone);

    /**
     * Binds the guest account of access_token to the phone, confirmed by the code.
     */
    @FormUrlEncoded
    @POST("/oauth/bind")
    HttpResultBean<AuthEntity> bindGuestAccount(@Header("base_url") String host, @Field("grant_type") String grantType,
                                                @Field("client_id") String clientId, @Field("code") String code,
                                                @Field("phone") String phone, @Field("access_token") String accessToken);

    /**
     * An overload on the same path that sends no phone field, only the code and the access token.
     */
    @FormUrlEncoded
    @POST("/oauth/bind")
    HttpResultBean<AuthEntity> bindGuestAccount(@Header("base_url") String host, @Field("grant_type") String grantType,
                                                @Field("client_id") String clientId, @Field("code") String code,
                                                @Field("access_token") String accessToken);

    /**
     * Switches the signed-in account with a code and phone; the guest flag is sent as the guest
     * field along with the current access token.
     */
    @FormUrlEncoded
    @POST("/oauth/switch")
    HttpResultBean<AuthEntity> switchLogin(@Header("base_url") String host, @Field("grant_type") String grantType,
                                           @Field("client_id") String clientId, @Field("code") String code,
                                           @Field("phone") String phone, @Field("guest") boolean isGuest,
                                           @Field("access_token") String accessToken);

    /**
     * The only call here without a base_url header or a client id; it sends a single field.
     */
    @FormUrlEncoded
    @POST("/user/guest/bind-award")
    HttpResultBean<Boolean> guestBindAward(@Field("bindUserType") String bindUserType);
}
