/*
 * Sink for HttpLoggingInterceptor that masks Authorization header lines. It writes each line to
 * OkHttp's default logger and, when the config provides a LogHandler, also to it at debug level
 * with the tag "OkHttp".
 */
package com.lanrera.network;

import android.support.annotation.NonNull;
import android.util.Log;

import com.lanrera.android.logger.LogHandler;

import okhttp3.logging.HttpLoggingInterceptor;

public class NetworkLogger implements HttpLoggingInterceptor.Logger {
    private NetworkConfig config;

    NetworkLogger(NetworkConfig config) {
        this.config = config;
    }

    @Override
    public void log(@NonNull String message) {
        message = redactAuthorization(message);
        HttpLoggingInterceptor.Logger.DEFAULT.log(message);
        LogHandler logHandler = config.logHandler();
        if (logHandler != null) {
            logHandler.onLog(Log.DEBUG, "OkHttp", message, null);
        }
    }

    private static String redactAuthorization(String message) {
        String prefix = RequestHeader.AUTHORIZATION + ":";
        // The match is case-insensitive at the start of the line. For example, "authorization:
        // Bearer abc" becomes the canonical "Authorization:" followed by a fixed mask, while every
        // other line passes unchanged.
        if (message != null && message.regionMatches(true, 0, prefix, 0, prefix.length())) {
            return prefix + " ██";
        }
        return message;
    }
}
