/*
 * Auto-pay permission request whose page URL carries a language picked from the device locale, and
 * whose display JSON holds only the title.
 */
package com.meizu.open.pay.sdk;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoPayRequestInfo extends ActionRequestInfo {

    private String title;

    public AutoPayRequestInfo(IResultListener listener, String initData, String accessToken,
                              String title, String pkgName) {
        super(listener, initData, accessToken,pkgName);
        this.title = title;
    }

    @Override
    public String getInitUrl() {
        return getUrlWithParam();
    }
    public String getUrlWithParam(){
        String language = "cn";
        try {
            language = Locale.getDefault().getCountry().toLowerCase();

            // A Chinese locale keeps tw or hk from the country and maps every other country to cn,
            // e.g. zh_SG gives cn. Any non-Chinese language gives en, e.g. en_US gives en, and so
            // does any failure reading the locale.
            if ("zh".equals(Locale.getDefault().getLanguage().toLowerCase())) {
                // Supported both zh-rTW and zh-rHK
                // Other Chinese country/area will be treated as zh-rCN, including zh-rSG etc.
                if (!("tw".equals(language) || "hk".equals(language))) {
                    language = "cn";
                }
            } else {
                language = "en";
            }
        } catch (Exception e) {
            language = "en";
        }

        String path = "https://pay.example/html/authorize/index.html";
        // The result is the fixed page path plus this query, e.g. language=tw&flyme_ver=6 for
        // zh_TW.
        String args = "?language=" + language + "&flyme_ver=6";
        return path + args;
    }

    @Override
    public JSONObject getInitDisplay() {
        JSONObject json = new JSONObject();
        try {
            json.put("title", title);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
