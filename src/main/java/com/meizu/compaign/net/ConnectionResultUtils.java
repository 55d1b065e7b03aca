/*
 * Reads the body of a finished HttpURLConnection and decides whether the server reported success.
 * isSuccess gets the text from getResultString, parses it with Gson as a ResponseBean wrapping a
 * ResultBean, and returns that result's own success flag.
 */
package com.meizu.compaign.net;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meizu.sdkcommon.data.ResponseBean;
import com.meizu.sdkcommon.data.ResultBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;

/**
 * desc: 提供对HttpURLConnection对象相关的帮助类.
 */
public class ConnectionResultUtils {
    /**
     * 根据网络请求返回的结果判断是否成功, 并根据结果情况返回true|false.
     */
    public static boolean isSuccess(HttpURLConnection connection) throws IOException {
        String resultJson = getResultString(connection);
        // The anonymous TypeToken subclass keeps the generic argument, so Gson builds a nested
        // ResultBean rather than a plain map.
        Type type = new TypeToken<ResponseBean<ResultBean>>() {}.getType();
        ResponseBean<ResultBean> responseBean = new Gson().fromJson(resultJson, type);
        ResultBean result;
        if (responseBean != null && (result = responseBean.getValue()) != null) {
            return result.isSuccess();
        } else {
            return false;
        }
    }

    public static String getResultString(HttpURLConnection connection) throws IOException {
        // The error stream holds the body when the server answered with an error status; otherwise
        // it is null and the normal input stream is read.
        InputStream is = connection.getErrorStream();
        if (is == null) {
            is = connection.getInputStream();
        }

        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader reader = new BufferedReader(isr);
        try {
            StringBuilder line = new StringBuilder();
            String value;
            while ((value = reader.readLine()) != null) {
                // A newline follows every line, including the last, so a body with lines "a" and
                // "b" becomes "a\nb\n".
                line.append(value).append("\n");
            }

            return line.toString();
        } finally {
            // Closing the reader also closes the underlying stream, even when reading throws.
            reader.close();
        }
    }
}
