// Stand-in for the Meizu open pay SDK's Md5Helper: the MD5 of a stream in hex (the stream is closed).
package com.meizu.open.pay.sdk.helper;

import com.meizu.open.pay.sdk.util.MD5Util;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Helper {
    private Md5Helper() {
    }

    public static String md5sum(InputStream in) throws IOException {
        try (InputStream stream = in) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) md.update(buffer, 0, n);
            return MD5Util.byteArrayToHexString(md.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
