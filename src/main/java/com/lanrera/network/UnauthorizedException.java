package com.lanrera.network;

import java.io.IOException;

/**
 * Thrown by HttpCommonInterceptor on a 401 answer; RefreshTokenInterceptor refreshes the token and
 * retries once.
 */
public class UnauthorizedException extends IOException {
    public UnauthorizedException() {
        super("401 unauthorized");
    }
}
