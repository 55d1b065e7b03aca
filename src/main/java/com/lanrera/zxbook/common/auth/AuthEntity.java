package com.lanrera.zxbook.common.auth;

import com.lanrera.network.ServiceBean;
import com.lanrera.zxbook.user.account.User;

/**
 * Tokens handed out by the account server, with the profile of their user.
 */
@ServiceBean
public class AuthEntity {
    public String accessToken;
    public String refreshToken;
    public User user;
}
