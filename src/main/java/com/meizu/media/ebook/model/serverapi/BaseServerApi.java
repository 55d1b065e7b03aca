/*
 * Builds request URLs by joining a base, either a scheme plus a fixed host or a local override
 * read from a system property, with an optional version and access-type segment and the caller's
 * path. The property is read again on every call, so setting or clearing it affects the next URL
 * built.
 */
package com.meizu.media.ebook.model.serverapi;

public class BaseServerApi {
    private static final String sHost = "reader.example/api";
    private static final String sPublicType = "public";
    private static final String sOauthType = "oauth";
    private static final String sVersion = "v1";

    /**
     * On this machine the system property "ebook.api.base" (e.g. http://127.0.0.1:port, set when the
     * local content server starts) replaces both schemes and the host; a device leaves it unset.
     */
    private static String base(String scheme) {
        String local = System.getProperty("ebook.api.base");
        // With the override set, "/api" is appended to its value and the scheme argument is
        // ignored. No separator is inserted before the path, so callers pass paths that start with
        // '/'.
        return local != null ? local + "/api" : scheme + "://" + sHost;
    }
    public static String makeUrl(String path) {
        return base("http") + path;
    }

    public static String makePublicUrl(String path) {
        return base("http") + "/" + sVersion + "/" + sPublicType + path;
    }

    public static String makeOauthUrl(String path) {
        return base("http") + "/" + sVersion + "/" + sOauthType + path;
    }

    public static String makeHttpsPublicUrl(String path) {
        return base("https") + "/" + sVersion + "/" + sPublicType + path;
    }

    public static String makeHttpsOauthUrl(String path) {
        return base("https") + "/" + sVersion + "/" + sOauthType + path;
    }

    public static String makeSafeUrl(String path) {
        return base("https") + path;
    }

    /**
     * Passing "/" leaves a trailing slash, giving base + "/v1/public/". Retrofit needs a base URL
     * ending in '/' so that relative endpoint paths, like those in the service interfaces, resolve
     * beneath it.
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
