package com.meizu.media.ebook.model.serverapi;

public class BaseServerApi {
    private static final String sHost = "reader.example/api";
    private static final String sPublicType = "public";
    private static final String sOauthType = "oauth";
    private static final String sVersion = "v1";
    public static String makeUrl(String path) {
        return "http://" + sHost + path;
    }

    public static String makePublicUrl(String path) {
        return "http://" + sHost + "/" + sVersion + "/" + sPublicType + path;
    }

    public static String makeOauthUrl(String path) {
        return "http://" + sHost + "/" + sVersion + "/" + sOauthType + path;
    }

    public static String makeHttpsPublicUrl(String path) {
        return "https://" + sHost + "/" + sVersion + "/" + sPublicType + path;
    }

    public static String makeHttpsOauthUrl(String path) {
        return "https://" + sHost + "/" + sVersion + "/" + sOauthType + path;
    }

    public static String makeSafeUrl(String path) {
        return "https://" + sHost + path;
    }

    /**
     * Passing "/" leaves a trailing slash, which Retrofit requires of a base URL. Relative service
     * paths such as "buy/chapter" then resolve under it.
     */
    public static String getPublicUrl() {
        return makePublicUrl("/");
    }
    public static String getOauthUrl() {
        return makeOauthUrl("/");
    }
    public static String getHttpsPublicUrl() {
        return makeHttpsPublicUrl("/");
    }
    public static String getHttpsOauthUrl() {
        return makeHttpsOauthUrl("/");
    }
}
