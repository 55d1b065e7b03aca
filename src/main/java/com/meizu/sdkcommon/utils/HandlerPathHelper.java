/*
 * Splits a URI into a dotted handler package built from its host and leading path segments, and a
 * method name taken from its last segment.
 */
package com.meizu.sdkcommon.utils;

import android.net.Uri;

import java.util.List;

public class HandlerPathHelper {
        public static String getHandlerPackageFromUri(Uri uri) {
                String host = uri.getHost();
                List<String> path = uri.getPathSegments();
                StringBuilder handler = new StringBuilder(host).append(".");
                // Every segment except the last joins the package. For example, host "a.b" with
                // segments [c, d, run] gives size 2 and "a.b.c.d". With only one segment the
                // result is "a.b." with a trailing dot. A null host throws in the StringBuilder
                // constructor.
                int size = path.size() - 1;
                for (int i = 0; i < size; i++) {
                    handler.append(path.get(i));
                    if (i < size -1){
                        handler.append(".");
                    }
                }
                return handler.toString();
            }

        public static String getMehtodNameFromUri(Uri uri){
                List<String> paths = uri.getPathSegments();
                int i = paths.size();
                if (i > 0){
                    return paths.get(i -1);
                }else{
                    return "";
                }
            }
}
