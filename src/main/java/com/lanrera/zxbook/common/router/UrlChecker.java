/*
 * Host checks the router uses to classify URLs as own-server, partner or neither; a null host
 * never matches.
 */
package com.lanrera.zxbook.common.router;

import com.lanrera.zxbook.base.config.Config;

class UrlChecker {
    /**
     * 检测给出的 host 是否不属于本应用的域名
     *
     * @param host 请求URL的Host部分
     */
    static boolean isNotOwnDomain(String host) {
        return !matchesDomain(host, "bookapp.example") && !Config.isServerHost(host);
    }


    /**
     * 检测给出的 host 是否不属于合作平台的域名
     *
     * @param host 请求URL的Host部分
     */
    static boolean isNotPartnerDomain(String host) {
        return !matchesDomain(host, "partner-platform.example");
    }


    private static boolean matchesDomain(String host, String domain) {
        if (host == null) {
            return false;
        }
        // Requires an exact match or a dot before the suffix, so for domain d, host m.d matches
        // but xd does not.
        if (domain.equals(host) || host.endsWith("." + domain)) {
            return true;
        }
        return false;
    }



}
