// Stand-in for the Meizu update SDK's PluginUnity: one plugin to check for updates.
package com.meizu.update.util;

public class PluginUnity {
    public final String name;
    public final String versionName;
    public final String hostPackageName;
    public final int type;

    public PluginUnity(String name, String versionName, String hostPackageName, int type) {
        this.name = name;
        this.versionName = versionName;
        this.hostPackageName = hostPackageName;
        this.type = type;
    }
}
