// Stand-in for the Meizu update SDK's PluginCheckListener: the answer of a plugin update check.
package com.meizu.update.component;

import com.meizu.update.util.PluginUpdateInfo;

import java.util.List;

public interface PluginCheckListener {
    void onCheckEnd(int resultCode, List<PluginUpdateInfo> pluginUpdateInfoList);
}
