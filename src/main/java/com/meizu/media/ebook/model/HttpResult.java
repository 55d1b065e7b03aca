/*
 * Generic holder with public code, redirect, message and value fields, and no behaviour.
 */
package com.meizu.media.ebook.model;

public class HttpResult<T> {
    public int code;
    public String redirect;
    public String message;
    public T value;
}
