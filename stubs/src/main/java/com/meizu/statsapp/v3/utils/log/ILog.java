// Stand-in for the log sink interface of the Meizu usage-stats SDK v3.
package com.meizu.statsapp.v3.utils.log;

public interface ILog {
    void print(LogLevel level, String tag, String record, long time);
}
