// Stand-in for the Meizu GSLB client's UrlConnProxyImpl: sends a request with HttpURLConnection (the GSLB
// host lookup is left out: the URL's own host is used).
package com.meizu.gslb.network.urlconn;

import android.util.Pair;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class UrlConnProxyImpl {
    public static class Response {
        private final HttpURLConnection connection;

        Response(HttpURLConnection connection) {
            this.connection = connection;
        }

        public HttpURLConnection getRealResponse() {
            return connection;
        }
    }

    public Response execute(UrlConnRequestImpl request) throws IOException {
        StringBuilder body = new StringBuilder();
        if (request.params != null) {
            for (Pair<String, String> p : request.params) {
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(p.first, "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.second == null ? "" : p.second, "UTF-8"));
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new Response(conn);
    }
}
