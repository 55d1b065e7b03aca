package com.lanrera.android.downloader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * HTTP layer used for downloads. perform may throw IOException, and the caller must close every
 * returned Response.
 */
public interface DownloadEngine {

    Response perform(String url, String method, Map<String, String> headers) throws IOException;

    interface Response {
        /**
         * 获取响应码
         *
         * @return 响应码
         */
        int getCode();

        /**
         * 获取响应头
         *
         * @param name 头部名称
         * @return 对应的头部值
         */
        String getHeader(String name);

        /**
         * 获取响应输入流
         *
         * @return 输入流
         */
        InputStream getInputStream();

        /**
         * 释放资源
         */
        void close();
    }
}
