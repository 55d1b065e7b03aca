/*
 * Reports an unauthorized request, optionally with its URL; the no-argument constructor leaves url
 * null, and toString then prints it as null.
 */
package com.meizu.media.ebook.event;

public class RequestUnauthorized {
    private String url;

    public RequestUnauthorized() {}

    public RequestUnauthorized(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "RequestUnauthorized{" +
                "mUrl='" + url + '\'' +
                '}';
    }
}
