/*
 * Computes an MD5 fingerprint of an installed package's signing data and returns it as a hex
 * string built by MD5Util.
 */
package com.meizu.open.pay.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

public class SignUtil {

    /**
     * 反回某个packgeName签名的公钥MD5后的值
     */
    public static String getAppSignPublicKey(Context context,String packageName){
        String md5SignPublicKey = "";
        try {
            // Only the first signature's bytes are hashed. An empty signature array, or any
            // failure such as an unknown package, leaves the result as the empty string.
            PackageInfo sign = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] s = sign.signatures;
            if (s != null && s.length > 0) {
                Signature signature = s[0];
                md5SignPublicKey = MD5Util.byteArrayToHexString(MD5Util.MD5Encode(signature.toByteArray()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5SignPublicKey;
    }
}
