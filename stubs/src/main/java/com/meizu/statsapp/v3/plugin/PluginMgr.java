// Stand-in for the plugin loader of the Meizu usage-stats SDK v3. The real one downloads and loads the
// SDK's code as a plugin; here there is no plugin, so UsageStatsProxy3 finds no SDK instance and its
// events are sent nowhere (stats send nothing).
package com.meizu.statsapp.v3.plugin;

import android.content.Context;

public class PluginMgr {
    /** Finds no class: there is no plugin code. */
    private final ClassLoader noPlugin = new ClassLoader(null) {
        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            throw new ClassNotFoundException(name + " (no usage-stats plugin on this device)");
        }
    };

    public PluginMgr(Context context) {
    }

    public void loadPlugin() {
    }

    public ClassLoader getDexClassLoader() {
        return noPlugin;
    }

    /** The version of the plugin in use: none. */
    public String getUsedVersion() {
        return null;
    }

    /** Would look for a newer plugin; there is no plugin server. */
    public void update() {
    }
}
