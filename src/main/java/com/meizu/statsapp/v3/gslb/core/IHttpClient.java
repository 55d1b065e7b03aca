/*
 * Contract for a pluggable HTTP client: it receives a URL and an optional host and returns a
 * status code with a result; setUrl and setHost are package-private, so only code in this package
 * can rewrite a request.
 */
package com.meizu.statsapp.v3.gslb.core;

import java.io.IOException;

public interface IHttpClient<RESPONSE> {

    public HttpResponse<RESPONSE> performRequest(HttpRequest httpRequest) throws IOException;

    public static class HttpRequest {

        private String url;
        private String host;

        public HttpRequest(String url) {
            this.url = url;
        }

        public final String getUrl() {
            return url;
        }

        final void setUrl(String url) {
            this.url = url;
        }

        public final String getHost() {
            return host;
        }

        final void setHost(String host) {
            this.host = host;
        }
    }

    public static class HttpResponse<R> {

        public int code;
        public R result;

        /**
         * The only way to build a response, since the constructor is private.
         */
        public static <R> HttpResponse<R> newInstance(R result, int code) {
            HttpResponse<R> httpResponse = new HttpResponse<R>();
            httpResponse.result = result;
            httpResponse.code = code;
            return httpResponse;
        }

        private HttpResponse() {
        }
    }
}
