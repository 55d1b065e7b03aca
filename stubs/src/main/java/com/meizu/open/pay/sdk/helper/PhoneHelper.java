// Stand-in for the Meizu open pay SDK's PhoneHelper: the phone facts a pay page asks for, as JSON. The
// mask is a comma-separated list of keys (model, brand, sdk, release, locale); unknown keys are left out.
package com.meizu.open.pay.sdk.helper;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class PhoneHelper {
    private PhoneHelper() {
    }

    public static String getPhoneInfo(Context context, String mask) {
        JSONObject info = new JSONObject();
        if (mask == null) return info.toString();
        try {
            for (String key : mask.split(",")) {
                switch (key.trim()) {
                    case "model": info.put("model", Build.MODEL); break;
                    case "brand": info.put("brand", Build.BRAND); break;
                    case "sdk": info.put("sdk", Build.VERSION.SDK_INT); break;
                    case "release": info.put("release", Build.VERSION.RELEASE); break;
                    case "locale": info.put("locale", Locale.getDefault().toString()); break;
                    default: break;
                }
            }
        } catch (JSONException ignored) {
            // keys and values are plain; put does not fail here
        }
        return info.toString();
    }
}
