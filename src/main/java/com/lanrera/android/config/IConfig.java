package com.lanrera.android.config;

import java.lang.reflect.Type;

/**
 * One setting of a config group the server sends (the groups are enums, one constant per key).
 */
public interface IConfig {
    String getKey();

    String getDefaultValue();

    String getValue();

    int getIntValue();

    int getIntValue(int defaultValue);

    long getLongValue();

    long getLongValue(long defaultValue);

    boolean getBooleanValue();

    <T> T getObjectValue(Class<T> classOfT);

    <T> T getObjectValue(Type typeOfT);
}
