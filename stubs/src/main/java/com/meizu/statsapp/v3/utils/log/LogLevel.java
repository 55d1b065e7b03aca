// Stand-in for the Meizu usage-stats SDK (v3) log levels.
package com.meizu.statsapp.v3.utils.log;

public enum LogLevel { DEBUG, INFO, WARN, ERROR }
