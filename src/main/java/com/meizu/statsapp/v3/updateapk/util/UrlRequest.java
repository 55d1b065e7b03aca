/*
 * Sends an HTTP request and returns the response body as text. requestBase does the work and
 * throws on I/O failure; request wraps it and turns any failure into a logged null; format builds
 * the URL-encoded form body that requestBase posts. A non-empty parameter list makes the call a
 * POST with that body, while a null or empty list makes it a GET.
 */
package com.meizu.statsapp.v3.updateapk.util;

import android.util.Pair;

import com.meizu.update.util.HttpLoadException;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

public class UrlRequest {
    public UrlRequest() {
    }

    /**
     * Returns null both for a non-200 response and for a failed connection, so callers cannot tell
     * the two apart from the result.
     */
    public static String request(String url, List<Pair<String, String>> param) {
        String result = null;

        try {
            result = requestBase(url, param);
        } catch (HttpLoadException exception) {
            Loger.w("Exception: " + exception.toString() + " - Cause: " + exception.getCause());
        }

        return result;
    }

    public static String requestBase(String url, List<Pair<String, String>> param) throws HttpLoadException {
        HttpURLConnection connection = null;
        try {
            URL requestUrl = new URL(url);
            connection = (HttpURLConnection)requestUrl.openConnection();
            connection.setConnectTimeout(30000);
            connection.setRequestProperty("User-Agent", "MEIZU");
            // The method and output flag must be set and the body written here, before connect and
            // getResponseCode, because the request is sent once those run.
            if(param != null && param.size() != 0) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                DataOutputStream outStream = new DataOutputStream(connection.getOutputStream());
                outStream.write(format(param, "UTF-8").getBytes("UTF-8"));
                outStream.close();
            } else {
                connection.setRequestMethod("GET");
            }

            connection.connect();
            // Only status 200 yields a body; any other status, including other 2xx codes, returns
            // null without throwing.
            if(connection.getResponseCode() == 200) {
                InputStream inStream = connection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(inStream, "UTF-8"));
                StringBuffer sb = new StringBuffer();

                String line;
                while((line = br.readLine()) != null) {
                    // Each line gets a trailing "\n", so a body "a\r\nb" comes back as "a\nb\n".
                    sb.append(line).append("\n");
                }

                inStream.close();
                return sb.toString();
            } else {
                return null;
            }
        } catch (IOException exception) {
            Loger.w("Exception: " + exception.toString() + " - Cause: " + exception.getCause());
            if(connection != null) {
                connection.disconnect();
            }
            // Wraps the I/O failure using only its message.
            throw new HttpLoadException(exception.getMessage());
        }
    }

    public static String format(List<Pair<String, String>> parameters, String charsetName) {
        StringBuilder result = new StringBuilder();
        Iterator<Pair<String, String>> iterator = parameters.iterator();

        while(iterator.hasNext()) {
            Pair<String, String> parameter = iterator.next();
            String encodedName = encode(parameter.first, charsetName);
            // Example: [("q","a b"),("k",null)] becomes "q=a+b&k="; a null value gives an empty
            // value after "=".
            String value = parameter.second != null?encode(parameter.second, charsetName):"";
            if(result.length() > 0) {
                result.append("&");
            }

            result.append(encodedName);
            result.append("=");
            result.append(value);
        }

        return result.toString();
    }

    private static String encode(String content, String charset) {
        try {
            // A null charset falls back to ISO-8859-1; an unknown charset name is rethrown as an
            // unchecked IllegalArgumentException.
            return URLEncoder.encode(content, charset == null?"ISO-8859-1":charset);
        } catch (UnsupportedEncodingException exception) {
            throw new IllegalArgumentException(exception);
        }
    }
}
