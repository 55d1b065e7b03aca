package com.lanrera.zxbook.common.auth;

import com.lanrera.network.ServiceBean;

/**
 * Tokens handed out by the account server.
 */
@ServiceBean
public class AuthEntity {
    public String accessToken;
    public String refreshToken;
    public long uid;
}
