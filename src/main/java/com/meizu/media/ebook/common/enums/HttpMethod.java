/*
 * Lists the HTTP request methods the code can choose between.
 */
package com.meizu.media.ebook.common.enums;

public enum HttpMethod {
    GET,
    POST,
    PUT,
    HEAD;
}
