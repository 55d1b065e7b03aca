// Stand-in for the text-engine core (not served): an option holding a constant of an enum.
package org.geometerplus.zlibrary.core.options;

public class ZLEnumOption<T extends Enum<T>> extends ZLOption {
    private final T myDefaultValue;

    public ZLEnumOption(String group, String name, T defaultValue) {
        super(group, name);
        myDefaultValue = defaultValue;
    }

    public T getValue() {
        try {
            return Enum.valueOf(myDefaultValue.getDeclaringClass(), getConfigValue(myDefaultValue.name()));
        } catch (IllegalArgumentException e) {
            return myDefaultValue;
        }
    }

    public void setValue(T value) {
        if (value != null) {
            setConfigValue(value.name());
        }
    }
}
