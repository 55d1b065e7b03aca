// Stand-in for the Meizu update SDK's PluginUpdateConfig: the plugins of one update check.
package com.meizu.update.util;

import java.util.ArrayList;
import java.util.List;

public class PluginUpdateConfig {
    private long mCheckInterval;
    private final List<PluginUnity> mPlugins = new ArrayList<>();

    public void setCheckInterval(long interval) {
        mCheckInterval = interval;
    }

    public long getCheckInterval() {
        return mCheckInterval;
    }

    public void addPluginUnity(PluginUnity plugin) {
        mPlugins.add(plugin);
    }

    public List<PluginUnity> getPluginUnities() {
        return mPlugins;
    }
}
