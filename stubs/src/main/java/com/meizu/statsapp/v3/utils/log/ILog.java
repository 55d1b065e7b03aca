// Stand-in for the Meizu usage-stats SDK (v3) log hook.
package com.meizu.statsapp.v3.utils.log;

public interface ILog {
    void print(LogLevel level, String tag, String record, long time);
}
