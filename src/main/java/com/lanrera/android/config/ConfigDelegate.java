/*
 * Reads one setting of a config group from the app's private preferences, in a file whose name
 * comes from the group's class. The constructor works out that file name once, and each getter
 * reads the stored string again on every call. The typed getters parse that string and fall back
 * to a default when parsing fails, so callers never see a number or JSON error.
 */
package com.lanrera.android.config;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lanrera.android.utils.AppUtils;

import java.lang.reflect.Type;
import java.util.Locale;

/**
 * The value of one setting of a config group. The group's values, as the server sent them, are
 * kept in the preferences file named after the group (ChapterEndRewardVideoConfig:
 * "chapter_end_reward_video_config"); a key the server never sent has its default.
 */
public class ConfigDelegate {
    private final String prefsName;
    private final String key;
    private final String defaultValue;

    public ConfigDelegate(IConfig config, String key, String defaultValue) {
        // An enum constant with its own body is an anonymous subclass, so getClass would give a
        // different class per constant; getDeclaringClass gives the enum itself, so every constant
        // of a group shares one file.
        Class<?> group = config instanceof Enum ? ((Enum<?>) config).getDeclaringClass() : config.getClass();
        // An underscore goes before each capital that follows a lower-case letter or digit, then
        // all is lower-cased: "V2Config" becomes "V2_Config", then "v2_config".
        this.prefsName = group.getSimpleName().replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase(Locale.US);
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public String getKey() {
        return key;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getValue() {
        return AppUtils.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public int getIntValue() {
        return getIntValue(0);
    }

    public int getIntValue(int defaultValue) {
        try {
            // The trim lets " 30 " parse as 30; a null value (null default and key absent) or text
            // such as "abc" throws a RuntimeException and yields the given default.
            return Integer.parseInt(getValue().trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public long getLongValue() {
        return getLongValue(0L);
    }

    public long getLongValue(long defaultValue) {
        try {
            return Long.parseLong(getValue().trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public boolean getBooleanValue() {
        // Only "true" in any letter case gives true; null, "1" or " true" with a space give false.
        return Boolean.parseBoolean(getValue());
    }

    public <T> T getObjectValue(Class<T> classOfT) {
        return getObjectValue((Type) classOfT);
    }

    public <T> T getObjectValue(Type typeOfT) {
        try {
            // Malformed JSON throws a JsonParseException subclass and yields null.
            return new Gson().fromJson(getValue(), typeOfT);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
