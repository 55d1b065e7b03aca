/*
 * Contract for a per-id data cache with memory, disk and remote tiers, plus operations to save,
 * force a refresh and remove entries by id.
 */
package com.meizu.media.ebook.data.source;

/*
 * load流程:
 * 优先内存->硬盘->再次请求网路。
 * 保存流程：强制写入内存、硬盘
 */
public interface IDataCacheInterface<T> {

    /**
     * 将网络或文件中的数据加载到内存
     */
    T load(String id);
    T forceUpdate(String id);
    T pullFromRemote(Object...objs);
    T loadFromCache(String id);
    T loadFromDisk(String id);
    boolean save(String id,T data);
    boolean cacheToMemory(String id,T data);
    boolean cacheToDisk(String id,T data);
    boolean remove(String id);
}
