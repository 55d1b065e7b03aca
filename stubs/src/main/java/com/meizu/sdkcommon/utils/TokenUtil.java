// Stand-in for the Meizu SDK-common TokenUtil: a request signature, the MD5 (hex) of the parameters as
// "k1=v1&k2=v2..." in key order followed by the salt.
package com.meizu.sdkcommon.utils;

import android.util.Pair;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TokenUtil {
    private TokenUtil() {
    }

    public static String createToken(List<Pair<String, String>> params, String salt) {
        List<Pair<String, String>> sorted = new ArrayList<>(params);
        Collections.sort(sorted, new Comparator<Pair<String, String>>() {
            @Override
            public int compare(Pair<String, String> a, Pair<String, String> b) {
                return a.first.compareTo(b.first);
            }
        });
        StringBuilder base = new StringBuilder();
        for (Pair<String, String> p : sorted) {
            if (base.length() > 0) base.append('&');
            base.append(p.first).append('=').append(p.second == null ? "" : p.second);
        }
        base.append(salt);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(base.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
