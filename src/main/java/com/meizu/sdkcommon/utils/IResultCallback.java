/*
 * Single-method callback that hands one result of caller-chosen type T to its implementer.
 */
package com.meizu.sdkcommon.utils;

public interface IResultCallback<T> {
    void onResult(T t);
}
