// Stand-in for the text-engine core (not served): a string option.
package org.geometerplus.zlibrary.core.options;

public class ZLStringOption extends ZLOption {
    private final String myDefaultValue;

    public ZLStringOption(String group, String name, String defaultValue) {
        super(group, name);
        myDefaultValue = defaultValue != null ? defaultValue : "";
    }

    public String getValue() {
        return getConfigValue(myDefaultValue);
    }

    public void setValue(String value) {
        setConfigValue(value != null ? value : "");
    }
}
