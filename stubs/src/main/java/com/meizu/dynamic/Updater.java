// Stand-in for the Meizu plugin loader's Updater: fetches a newer plugin, or null when there is none.
package com.meizu.dynamic;

import java.io.File;

public interface Updater {
    File update(String pluginName, String pluginVersionName, int versionCode);
}
