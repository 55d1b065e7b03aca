/*
 * Converts between a JSON array stored in a file and a list of ConfigEntity, with one object per
 * entry under the keys version_name, version_code and exception. Both methods use the same keys,
 * so a list written by writeConfigs reads back through readConfigs.
 */
package com.meizu.dynamic;

import android.text.TextUtils;

import com.meizu.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigHelper {

    /**
     * Read file and generate ConfigEntity list
     */
    static List<ConfigEntity> readConfigs(File configFile) throws Exception {
        List<ConfigEntity> configEntities = new ArrayList<>();
        ConfigEntity configEntity;

        // A missing file or empty content yields an empty list, never null.
        if (configFile.exists()) {
            String configString = FileUtils.read(configFile);
            if (!TextUtils.isEmpty(configString)) {
                // Text that is not a JSON array, or an entry that is not an object, throws a
                // JSONException that propagates to the caller.
                JSONArray jsonArray = new JSONArray(configString);
                JSONObject jsonObject;
                String versionName;
                int versionCode;
                boolean exception;

                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    // The opt getters fill missing keys with defaults, 0 for the code and false
                    // for the flag, instead of throwing.
                    versionName = jsonObject.optString("version_name");
                    versionCode = jsonObject.optInt("version_code");
                    exception = jsonObject.optBoolean("exception");

                    configEntity = new ConfigEntity();
                    configEntity.setVersionName(versionName);
                    configEntity.setVersionCode(versionCode);
                    configEntity.setException(exception);
                    configEntities.add(configEntity);
                }

                Logger.d("get config: " + configEntities);
            }
        }

        return configEntities;
    }

    /**
     * generate json array and write it to file
     */
    static void writeConfigs(List<ConfigEntity> configEntities, File configFile) throws Exception {
        Logger.d("update config: " + configEntities);
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject;

        for (ConfigEntity configEntity : configEntities) {
            jsonObject = new JSONObject();
            // JSONObject.put with a null value removes the key, so a null version name is written
            // as no entry at all.
            jsonObject.put("version_name", configEntity.getVersionName());
            jsonObject.put("version_code", configEntity.getVersionCode());
            jsonObject.put("exception", configEntity.isException());
            jsonArray.put(jsonObject);
        }

        FileUtils.write(jsonArray.toString(), configFile);
    }
}
