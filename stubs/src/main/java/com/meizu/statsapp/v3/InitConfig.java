// Stand-in for the Meizu usage-stats SDK (v3) InitConfig: how the stats proxy starts.
package com.meizu.statsapp.v3;

public class InitConfig {
    public boolean initSynchronously;
    public boolean noBootUp;

    @Override
    public String toString() {
        return "{\"initSynchronously\":" + initSynchronously + ",\"noBootUp\":" + noBootUp + "}";
    }
}
