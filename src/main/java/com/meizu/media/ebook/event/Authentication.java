/*
 * Reports an authentication result: whether the user is authenticated and which user id, both
 * fixed when the event is built.
 */
package com.meizu.media.ebook.event;

public class Authentication {
    private boolean authenticated;
    private long userId;

    public Authentication(boolean authenticated, long userId) {
        this.authenticated = authenticated;
        this.userId = userId;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public long getUserId() {
        return userId;
    }
}
