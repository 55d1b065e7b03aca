// Stand-in for the Meizu usage-stats SDK (v3) PluginMgr: the stats engine is a plugin the stats service
// hands out; it is not here, so no plugin is loaded or updated and nothing is sent (the proxy then finds
// no engine class and drops its events).
package com.meizu.statsapp.v3.plugin;

import android.content.Context;

public class PluginMgr {
    private final Context mContext;

    public PluginMgr(Context context) {
        mContext = context;
    }

    public void loadPlugin() {
    }

    /** Without a plugin, classes are looked up in the app's own class loader. */
    public ClassLoader getDexClassLoader() {
        return mContext.getClassLoader();
    }

    /** The loaded plugin's version, or null when none is loaded. */
    public String getUsedVersion() {
        return null;
    }

    public void update() {
    }
}
