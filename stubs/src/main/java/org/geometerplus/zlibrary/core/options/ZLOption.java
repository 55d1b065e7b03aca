// Stand-in for the text-engine core (not served): a named option stored in ZLConfig.
package org.geometerplus.zlibrary.core.options;

public abstract class ZLOption {
    private final String myGroup;
    private final String myName;

    protected ZLOption(String group, String name) {
        myGroup = group;
        myName = name;
    }

    protected String getConfigValue(String defaultValue) {
        return ZLConfig.Instance().getValue(myGroup, myName, defaultValue);
    }

    protected void setConfigValue(String value) {
        ZLConfig.Instance().setValue(myGroup, myName, value);
    }
}
