/*
 * Names whose text prefixes every CacheManager key, keeping pages' entries apart.
 */
package com.lanrera.zxbook.base.cache;

/**
 * 缓存页面，用于页面key的前缀，只要为了防止切换前后页面缓存key相同问题，或者不同页面共享读时优雅的读
 **/
public enum CachePage {
    BookShelf,
    Purchase,
    BookCatalog,
    BookContent,
    BookDetail,
    EpubBookContent,
}
