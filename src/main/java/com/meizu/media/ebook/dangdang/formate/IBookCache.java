/*
 * Declares one check that tells callers whether a cache is available.
 */
package com.meizu.media.ebook.dangdang.formate;

/**
 * 缓存接口
 */
public interface IBookCache {
    public boolean isAvailable();
}
