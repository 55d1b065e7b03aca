// Stand-in for the text-engine core (not served): where options keep their values (in memory until a
// program installs a stored config).
package org.geometerplus.zlibrary.core.options;

import java.util.HashMap;
import java.util.Map;

public abstract class ZLConfig {
    private static ZLConfig ourInstance;

    public static synchronized ZLConfig Instance() {
        if (ourInstance == null) {
            ourInstance = new ZLConfig() {
                private final Map<String, String> myValues = new HashMap<String, String>();

                @Override
                public synchronized String getValue(String group, String name, String defaultValue) {
                    String value = myValues.get(group + '\u0000' + name);
                    return value != null ? value : defaultValue;
                }

                @Override
                public synchronized void setValue(String group, String name, String value) {
                    myValues.put(group + '\u0000' + name, value);
                }
            };
        }
        return ourInstance;
    }

    protected ZLConfig() {
        synchronized (ZLConfig.class) {
            ourInstance = this;
        }
    }

    public abstract String getValue(String group, String name, String defaultValue);

    public abstract void setValue(String group, String name, String value);
}
