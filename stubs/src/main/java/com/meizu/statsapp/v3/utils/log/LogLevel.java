// Stand-in for the log levels of the Meizu usage-stats SDK v3.
package com.meizu.statsapp.v3.utils.log;

public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR
}
