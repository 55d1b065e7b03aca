/*
 * Names the cache categories that a data manager reports from getType.
 */
package com.meizu.media.ebook.data.source;

/**
 * 数据缓存分类标识
 */
public enum CacheDataEnum {

    BookDetail,
    Catalog,
    ChapterContent,


}
