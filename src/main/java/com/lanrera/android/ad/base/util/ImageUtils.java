/*
 * Helpers for loading images into a WebPImageView with Glide and for checking whether a URL ends
 * in a webp or gif extension.
 */
package com.lanrera.android.ad.base.util;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.lanrera.zxbook.view.WebPImageView;

@Keep
public class ImageUtils {
    public static final String IMG_TYPE_WEBP = "webp";
    public static final String IMG_TYPE_GIF = "gif";

    public static void loadWebp(WebPImageView imageView, String url) {
        try {
            // Any exception thrown while starting the Glide load is swallowed, so it never reaches
            // the caller.
            Glide.with(imageView).load(url).into(imageView);
        } catch (Exception ignore) {

        }
    }

    public static boolean supportWebP(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String extension = null;
        // Takes the text after the last dot and compares it case-sensitively. So "a.webp" and
        // "a.gif" pass, but "a.WEBP" and "a.webp?x=1" do not.
        int lastDot = url.lastIndexOf(".");
        if (lastDot >= 0) {
            extension = url.substring(lastDot + 1);
        }
        return IMG_TYPE_WEBP.equals(extension) || IMG_TYPE_GIF.equals(extension);
    }
}
