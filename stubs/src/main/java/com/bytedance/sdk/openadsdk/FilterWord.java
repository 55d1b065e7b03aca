package com.bytedance.sdk.openadsdk;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for the ByteDance ad SDK (not served): no ad is ever loaded. */
public class FilterWord {
    private String name;
    private final List<FilterWord> options = new ArrayList<>();

    public void setName(String name) { this.name = name; }
    public String getName() { return name; }
    public boolean hasSecondOptions() { return !options.isEmpty(); }
    public List<FilterWord> getOptions() { return options; }
}
