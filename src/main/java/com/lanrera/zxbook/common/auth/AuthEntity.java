package com.lanrera.zxbook.common.auth;

import com.lanrera.network.ServiceBean;

import java.util.List;

/**
 * Tokens handed out by the account server, with the profile of their user.
 */
@ServiceBean
public class AuthEntity {
    public String accessToken;
    public String refreshToken;
    public Profile user;

    @ServiceBean
    public static class Profile {
        public long id;
        public String nickname;
        public String icon;
        public String phone;
        public String createFrom;
        public long createTime;
        public List<String> grantTypes;
    }
}
