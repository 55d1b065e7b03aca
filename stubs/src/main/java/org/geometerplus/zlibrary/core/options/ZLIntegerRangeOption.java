// Stand-in for the text-engine core (not served): an integer option kept within [MinValue, MaxValue].
package org.geometerplus.zlibrary.core.options;

public class ZLIntegerRangeOption extends ZLIntegerOption {
    public final int MinValue;
    public final int MaxValue;

    public ZLIntegerRangeOption(String group, String name, int minValue, int maxValue, int defaultValue) {
        super(group, name, Math.max(minValue, Math.min(maxValue, defaultValue)));
        MinValue = minValue;
        MaxValue = maxValue;
    }

    @Override
    public int getValue() {
        return Math.max(MinValue, Math.min(MaxValue, super.getValue()));
    }

    @Override
    public void setValue(int value) {
        super.setValue(Math.max(MinValue, Math.min(MaxValue, value)));
    }
}
