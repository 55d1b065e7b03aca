// Stand-in for the options of the Meizu usage-stats SDK v3 (UsageStatsProxy3.init): start in the
// background and send the boot-up event, as the SDK's defaults do.
package com.meizu.statsapp.v3;

public class InitConfig {
    public boolean initSynchronously = false;
    public boolean noBootUp = false;

    @Override
    public String toString() {
        return "{\"initSynchronously\":" + initSynchronously + ",\"noBootUp\":" + noBootUp + "}";
    }
}
