/*
 * Holds one entry of the bundled H5 config, which is a JSON array of objects with name, md5 and
 * lastmodify. It also turns the array text into a list of these entries, in array order.
 */
package com.meizu.open.pay.hybrid;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ConfigFileBean {
    private String name;
    private String md5;
    private long lastmodify;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getLastmodify() {
        return lastmodify;
    }

    public void setLastmodify(long lastmodify) {
        this.lastmodify = lastmodify;
    }

    public static List<ConfigFileBean> buildToObject(String jsonString) throws JSONException {
        List<ConfigFileBean> configFileBeans = new ArrayList<ConfigFileBean>();
        // Missing keys fall back to the org.json defaults: an empty string for name and md5, and 0
        // for lastmodify. Text that is not a JSON array throws JSONException.
        JSONArray jsonArray = new JSONArray(jsonString);
        for (int i = 0; i < jsonArray.length(); i++) {
            ConfigFileBean cacheBean = new ConfigFileBean();
            cacheBean.setName(jsonArray.optJSONObject(i).optString("name"));
            cacheBean.setMd5(jsonArray.optJSONObject(i).optString("md5"));
            cacheBean.setLastmodify(jsonArray.optJSONObject(i).optLong("lastmodify"));
            configFileBeans.add(cacheBean);
        }
        return configFileBeans;
    }
}
