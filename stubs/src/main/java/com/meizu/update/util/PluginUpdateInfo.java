// Stand-in for the Meizu update SDK's PluginUpdateInfo: a newer plugin version (never reported here).
package com.meizu.update.util;

public class PluginUpdateInfo {
    public String name;
    public String versionName;
    public String url;
}
