/*
 * Exposes four settings as an IConfig enum. Each constant binds a key and a string default to its
 * own ConfigDelegate, which does the lookups and type conversions. Every getter forwards straight
 * to that delegate. The numeric entries default to "0" and VALID defaults to "false". @Keep stops
 * code shrinking from removing or renaming the constants.
 */
package com.lanrera.zxbook.reader.ad;

import android.support.annotation.Keep;

import com.lanrera.android.config.ConfigDelegate;
import com.lanrera.android.config.IConfig;

import java.lang.reflect.Type;

@Keep
public enum ChapterEndRewardVideoConfig implements IConfig {
    EXPIRE_DAYS("expireDays", String.valueOf(0)),
    CREDITS("credits", String.valueOf(0)),
    RATE("rate", String.valueOf(0)),
    VALID("valid", Boolean.FALSE.toString());

    private ConfigDelegate mConfigDelegate;

    /**
     * Passes the constant itself so the delegate knows which config entry it serves.
     */
    ChapterEndRewardVideoConfig(String key, String defaultValue) {
        mConfigDelegate = new ConfigDelegate(this, key, defaultValue);
    }

    @Override
    public String getKey() {
        return mConfigDelegate.getKey();
    }

    @Override
    public String getDefaultValue() {
        return mConfigDelegate.getDefaultValue();
    }

    @Override
    public String getValue() {
        return mConfigDelegate.getValue();
    }

    @Override
    public int getIntValue() {
        return mConfigDelegate.getIntValue();
    }

    @Override
    public int getIntValue(int defaultValue) {
        return mConfigDelegate.getIntValue(defaultValue);
    }

    @Override
    public long getLongValue() {
        return mConfigDelegate.getLongValue();
    }

    @Override
    public long getLongValue(long defaultValue) {
        return mConfigDelegate.getLongValue(defaultValue);
    }

    @Override
    public boolean getBooleanValue() {
        return mConfigDelegate.getBooleanValue();
    }

    @Override
    public <T> T getObjectValue(Class<T> classOfT) {
        return mConfigDelegate.getObjectValue(classOfT);
    }

    @Override
    public <T> T getObjectValue(Type typeOfT) {
        return mConfigDelegate.getObjectValue(typeOfT);
    }
}
