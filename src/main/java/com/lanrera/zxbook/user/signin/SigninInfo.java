package com.lanrera.zxbook.user.signin;

import com.lanrera.network.ServiceBean;

/**
 * Whether the user signed in today, and the sign-in page.
 */
@ServiceBean
public class SigninInfo {
    public Info info;
    public LinkInfo linkInfo;

    @ServiceBean
    public static class Info {
        public boolean hasSignToday;
    }

    @ServiceBean
    public static class LinkInfo {
        public String url;
        public boolean enableRefresh;
    }
}
