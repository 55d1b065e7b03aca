// Stand-in for the Meizu open pay SDK's AutoPaySignHelper: signs parameters as MD5 of
// "k1=v1&k2=v2..." (keys sorted, sign/sign_type and empty values left out) followed by the key.
package com.meizu.open.pay.sdk.util;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

public class AutoPaySignHelper {
    private AutoPaySignHelper() {
    }

    public static String makeSignBase(Map<String, String> params) {
        StringBuilder base = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if ("sign".equals(e.getKey()) || "sign_type".equals(e.getKey())) continue;
            if (e.getValue() == null || e.getValue().isEmpty()) continue;
            if (base.length() > 0) base.append('&');
            base.append(e.getKey()).append('=').append(e.getValue());
        }
        return base.toString();
    }

    public static String sign(String signBase, String key) {
        return MD5Util.byteArrayToHexString(MD5Util.MD5Encode((signBase + key).getBytes(StandardCharsets.UTF_8)));
    }

    public static boolean verify(String signBase, String sign, String key) {
        return sign != null && sign.equalsIgnoreCase(sign(signBase, key));
    }
}
