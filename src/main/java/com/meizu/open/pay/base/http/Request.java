/*
 * Builds and runs one blocking HTTP request over HttpURLConnection and returns the response body
 * as text. Callers chain param/params and header/headers on an instance, then call sync, which
 * opens the connection through doRequestSync, reads it through getResponseStream and readStream,
 * and disconnects. Adding any parameter turns the request from a GET into a form-encoded POST.
 * Errors are printed rather than thrown, so sync yields an empty string on failure.
 */
package com.meizu.open.pay.base.http;

import com.meizu.open.pay.base.NameValuePair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class Request {

    protected String mUrl;
    /**
     * Value written into responseCode when the host cannot be resolved, so 0 marks a failed lookup
     * rather than an HTTP status.
     */
    private static int unknownHostCode = 0;

    public Request(String url) {
        this.mUrl = url;
    }

    /**
     * Last status seen, set by getResponseCode in getResponseStream or set to unknownHostCode on a
     * failed lookup.
     */
    private int responseCode;
    private Map<String, String> params;
    private Map<String, String> headers;
    private String ifModifiedSince;

    /**
     * Adds a request parameter; any parameter makes the request a POST.
     *
     * @param name       The name of the parameter.
     * @param value The value of the parameter.
     */
    public Request param(String name, String value) {

        if (params == null) {
            params = new HashMap<String, String>();
        }
        // The map is created on first use; a repeated name replaces the earlier value.
        params.put(name, value);
        return this;
    }

    public Request params(NameValuePair[] _params) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        // _params must be non-null, or the loop throws NullPointerException.
        for (NameValuePair vp : _params) {
            params.put(vp.getName(), vp.getValue());
        }
        return this;
    }

    /**
     * Set a header with the given key and value on the request headers.
     *
     * @param name  The name of the request header.
     * @param value The value of the request header.
     */
    public Request header(String name, String value) {

        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        headers.put(name, value);
        return this;
    }

    public Request headers(Map<String, String> _headers) {
        if (_headers != null && _headers.size() > 0) {
            if (headers == null) {
                headers = new HashMap<String, String>();
            }
            for (Map.Entry<String, String> vp : _headers.entrySet()) {
                headers.put(vp.getKey(), vp.getValue());
            }
        }
        return this;
    }

    /**
     * Returns the body only for HTTP 200. A null connection, any other status or a read failure
     * gives "". The connection is disconnected whenever one was created.
     */
    public String sync() {
        String str = "";
        HttpURLConnection connection = doRequestSync(mUrl);
        InputStream stream = null;
        try {
            stream = getResponseStream(connection);
            if (stream != null) {
                str = readStream(stream);
                stream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (connection != null)
            connection.disconnect();
        return str;
    }

    /**
     * Synchronously make this request.
     *
     * @return The created HttpURLConnection.
     */
    public HttpURLConnection doRequestSync(String url) {
        URL request;
        OutputStream out = null;
        HttpURLConnection connection = null;
        try {
            request = new URL(url);
            connection = (HttpURLConnection) request.openConnection();
            // A non-empty params map selects POST with a body; otherwise a plain GET is sent.
            if (params != null && params.size() > 0) {
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);

                // Headers must be set before getOutputStream, because HttpURLConnection rejects
                // request properties once it is connected.
                applyHeaders(connection);

                out = connection.getOutputStream();
                // The body is key=value pairs joined by '&' with a trailing '&'. For example,
                // {a:"1", b:null} gives "a=1&b=&". HashMap gives no fixed order.
                out.write(encodeParams("UTF-8"));
                out.flush();
            } else {
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                applyHeaders(connection);
            }
        } catch (UnknownHostException e) {
            // The connection object is still returned; sync then fails again on getResponseCode
            // and returns "".
            responseCode = unknownHostCode;
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null if the URL was malformed. For a GET no network I/O has happened yet; the connection
        // opens when sync asks for the response code.
        return connection;
    }


    /**
     * Takes the Map of parameters and turns it into an http encoded parameters
     * string
     *
     * @param paramsEncoding e.g. "UTF-8"
     */
    private byte[] encodeParams(String paramsEncoding) {
        StringBuilder sb = new StringBuilder();
        try {
            if (params != null && params.size() > 0) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    sb.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                    sb.append('=');
                    // A null value is sent as an empty string instead of "null".
                    sb.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), paramsEncoding));
                    sb.append('&');
                }
            }

            return sb.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            // Wrapped unchecked so callers need not handle an encoding error for a fixed charset
            // name.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    private void applyHeaders(HttpURLConnection urlConnection) {
        if (ifModifiedSince != null) {
            urlConnection.setRequestProperty("If-Modified-Since", ifModifiedSince);
        }
        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // A non-null ifModifiedSince wins over an If-Modified-Since entry in headers; when
                // it is null, every header is copied as given.
                if (!header.getKey().equals("If-Modified-Since") || ifModifiedSince == null) {
                    urlConnection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
        }
    }

    private String readStream(InputStream is) {
        StringBuilder sb = new StringBuilder();
        // InputStreamReader without a charset decodes with the platform default.
        BufferedReader r = new BufferedReader(new InputStreamReader(is));
        int len = 1024;
        char[] buf = new char[len];
        int r_len = 0;
        try {
            // Reads 1024-char chunks until read returns -1; an IOException mid-stream keeps
            // whatever was read so far.
            for (r_len = r.read(buf, 0, len); r_len != -1; r_len = r.read(buf, 0, len)) {
                sb.append(buf, 0, r_len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                r.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

    /**
     * Retrieves input stream to response from HttpURLConnection.
     *
     * @param conn The HttpURLConnection currently in progress.
     * @throws Exception If unable to connect
     */
    private InputStream getResponseStream(HttpURLConnection conn) throws Exception {
        InputStream is = null;
        if (conn != null) {
            responseCode = conn.getResponseCode();
            // A non-200 status leaves the stream null, so the error body is never read.
            if (responseCode != HttpURLConnection.HTTP_OK) {
            } else {
                is = conn.getInputStream();
            }
        }
        return is;
    }
}
