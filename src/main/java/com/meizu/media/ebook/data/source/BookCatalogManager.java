/*
 * Fetches a book's catalog with load and turns it into Chapter objects that carry price, purchase
 * and download state for one user; pullFromRemote is the server request for that catalog.
 * loadChapterList keeps built lists in an in-memory LRU map keyed by book id, each stamped with
 * the detail time it was built against. While that stamp is not older than the detail passed in,
 * it only refreshes purchase flags on the cached objects; otherwise it rebuilds the list from the
 * catalog. Purchase state comes from OrderRecordRepository and download state from stored
 * ChapterContent rows. One shared instance lives until release, which clears it, the HTTP client
 * and the chapter cache.
 */
package com.meizu.media.ebook.data.source;

import android.util.LruCache;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.media.ebook.Abase;
import com.meizu.media.ebook.common.BaseObservableOnSubscribe;
import com.meizu.media.ebook.common.HttpRequestHelper;
import com.meizu.media.ebook.common.enums.DownloadState;
import com.meizu.media.ebook.data.BookOrderRecord;
import com.meizu.media.ebook.data.ChapterContent;
import com.meizu.media.ebook.model.BookContentManager.Chapter;
import com.meizu.media.ebook.model.HttpClientManager;
import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.util.InjectUtils;
import com.meizu.media.ebook.util.LogUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

public class BookCatalogManager extends BaseDataManager<ServerApi.BookCatalog.Value> {
    /**
     * Shared instance, created lazily by getInstance and cleared by release; after release,
     * getInstance builds a fresh manager with a new cache and new injection.
     */
    private static BookCatalogManager instance = null;
    /**
     * Built chapter lists per book id. The capacity comes from getMaxDiskCacheSize, and with
     * LruCache's default sizeOf of 1 it counts entries, so once that many books are held the least
     * recently used book is dropped.
     */
    private LruCache<Long,CachedChapterList> chapterCache = new LruCache<>(getMaxDiskCacheSize());

    /**
     * Set by the members injector from the constructor and used by pullFromRemote as its HTTP
     * client; release sets it to null.
     */
    @Inject
    HttpClientManager httpClientManager;

    @Override
    protected CacheDataEnum getType() {
        // Tells the base manager which cache category the catalog data belongs to.
        return CacheDataEnum.Catalog;
    }

    private BookCatalogManager(){
        // Fills httpClientManager through injection, so it is set before any request can use it.
        InjectUtils.injects(Abase.getContext(),this);
    }

    public static BookCatalogManager getInstance(){
        if(instance == null){
            instance = new BookCatalogManager();
        }
        return instance;
    }

    @Override
    public void release() {
        super.release();
        // Clearing instance makes the next getInstance call build a new manager instead of handing
        // back this released one.
        instance = null;
        httpClientManager = null;
        chapterCache.evictAll();
    }

    @Override
    public ServerApi.BookCatalog.Value pullFromRemote(Object...objs){
        // objs[0] must be the book id as a decimal String: an empty array throws
        // ArrayIndexOutOfBoundsException and a non-String throws ClassCastException, while null
        // fails parsing and returns null.
        String bookId = (String)objs[0];
        long id = -1;
        try{
            id = Long.parseLong(bookId);
        }catch(NumberFormatException e) {
            e.printStackTrace();
        }
        // A failed parse leaves -1, so both an unparsable id and the literal "-1" return null
        // without sending a request.
        if(id == -1){
            return null;
        }

        final long bookID = id;
        HttpRequestHelper<HttpResult<ServerApi.BookCatalog.Value>> requestHelper =
                new HttpRequestHelper<HttpResult<ServerApi.BookCatalog.Value>>(ServerApi.BookCatalog.METHOD, true) {
                    @Override
                    public String getUrl() {
                        return ServerApi.BookCatalog.getUrl();
                    }

                    @Override
                    public void getParams(RequestParams params) {
                        params.put("id", String.valueOf(bookID));
                        params.put("total", String.valueOf(0));
                    }

                    @Override
                    public AsyncHttpClient getAsyncHttpClient() {
                        return httpClientManager.getDeviceSyncClient();
                    }
                };
        requestHelper.doRequest();
        // getData is read right after doRequest returns, so the request has to be finished by
        // then; a missing response yields null rather than an exception.
        return requestHelper.getData() != null?requestHelper.getData().value:null;
    }

    @Override
    protected Type getGsonType() {
        // The anonymous TypeToken subclass keeps the generic Value type so Gson can map JSON onto
        // it.
        return new TypeToken<ServerApi.BookCatalog.Value>(){}.getType();
    }

    /**
     * Wraps loadChapterList in an Observable that runs it on a new thread for each subscription
     * and delivers the list on the Android main thread; nothing runs until someone subscribes.
     */
    public Observable<List<Chapter>> loadChapterListAsync(final long bookId,final String userId,final ServerApi.BookDetail.Value detail){
        return Observable.create(new BaseObservableOnSubscribe<List<Chapter>>() {
            @Override
            protected List<Chapter> doSubscribe() {
                return loadChapters();
            }
            protected List<Chapter> loadChapters() {
                return loadChapterList(bookId,userId,detail);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Cache entry holding the built chapters plus the detail time they were built against, which
     * loadChapterList compares with later details.
     */
    static class CachedChapterList {
        protected List<Chapter> chapters;
        protected long time;

        private CachedChapterList() {}
    }

    /**
     * 加载书籍章节列表：缓存有效时刷新购买状态后返回缓存，否则重新构建并缓存。
     * @param bookId 书ID
     * @param userId 用户ID
     * @param detail 书籍详情
     * @return 章节列表，失败时为null
     */
    public List<Chapter> loadChapterList(long bookId, String userId,ServerApi.BookDetail.Value detail){
        // A cache hit needs a non-null detail, a non-empty list and a stamp at least as new as
        // detail.time. For example, stamp 500 with detail.time 500 reuses the list, while
        // detail.time 600 rebuilds it.
        CachedChapterList cachedList = chapterCache.get(bookId);
        List<Chapter> chapterList;
        if(cachedList != null && detail != null &&
                cachedList.chapters.size() > 0 &&
                cachedList.time >= detail.time){
            // The catalog is still loaded on a hit because the purchase flags are recomputed from
            // it; the Chapter objects themselves are kept, so the download state set at build time
            // is not refreshed here.
            ServerApi.BookCatalog.Value catalog = load(bookId + "");
            applyPurchaseState(catalog,bookId,userId,detail,cachedList.chapters);
            chapterList = cachedList.chapters;
        }else{
            ServerApi.BookCatalog.Value catalog = load(bookId + "");
            // With a null detail, buildChapters returns null, so detail.time below is only read
            // when detail is non-null.
            chapterList = buildChapters(catalog,bookId,userId,detail);
            if(chapterList == null){
                LogUtils.e("loadChapterList failed, bookID:" + bookId);
            }else{
                CachedChapterList newCache = new CachedChapterList();
                newCache.chapters = chapterList;
                newCache.time = detail.time;
                // Replaces any older entry for this book; an empty list is cached but never counts
                // as a hit.
                chapterCache.put(bookId,newCache);
            }
        }
        return chapterList;
    }

    public void removeCachedChapter(long bookId){
        // Drops the cached list, so the next loadChapterList rebuilds it from the catalog and the
        // download records.
        chapterCache.remove(bookId);
    }

    /**
     * Recomputes price, free and purchase flags in place on existing Chapter objects, using the
     * same rules as buildChapters; on a null detail or catalog it returns and leaves the list
     * untouched.
     */
    private void applyPurchaseState(ServerApi.BookCatalog.Value catalog, long bookId,
                                    String userId, ServerApi.BookDetail.Value detail,List<Chapter> chapters) {
        if (detail == null || catalog == null) {
            return;
        }
        BookOrderRecord record = OrderRecordRepository.getInstance().loadRecordBlock(bookId,userId);
        boolean isUserFullPurchased = false;
        if (record != null && record.isPurchased()) {
            if (record.getOwnChapters() != null && !record.getOwnChapters().isEmpty()) {
                // A purchase with per-chapter records counts as full only when trial chapters,
                // zero-priced chapters past the trial and owned chapters together reach total. For
                // example, free 10, five such zero-price chapters and 85 owned against total 100
                // gives 100 >= 100, so the purchase is full.
                int trialChapters = catalog.free;
                int vipChapters = 0;
                for(int i=0; i<catalog.catalogs.size(); i++) {
                    if (catalog.catalogs.get(i).price == 0 && catalog.catalogs.get(i).idx > catalog.free)
                        vipChapters ++;
                }

                int ownChapters = record.getOwnChapters().size();
                if (trialChapters + vipChapters + ownChapters >= catalog.total)
                    isUserFullPurchased = true;
                else
                    isUserFullPurchased = false;
            } else {
                // 已购买且无单章记录，视为整本已购
                isUserFullPurchased = true;
            }
        }else{
            isUserFullPurchased = false;
        }

        boolean isFreeLimit = detail.isBookFree();
        Set<Long> userOwnChapterIDs = new HashSet<>();

        // Owned ids are collected only for a partial purchase, because a full purchase already
        // marks every chapter purchased.
        if (!isUserFullPurchased && record != null
                && record.getOwnChapters() != null
                && !record.getOwnChapters().isEmpty()) {
            userOwnChapterIDs.addAll(record.getOwnChapters());
        }

        // Cached chapters are indexed by id. Catalog entries missing from the cache are skipped,
        // and cached chapters missing from the catalog keep their old flags.
        Map<Long,Chapter> chapterMap = new HashMap<>();
        for(Chapter chapter: chapters){
            chapterMap.put(chapter.getId(), chapter);
        }
        for (ServerApi.BookCatalog.Chapter c: catalog.catalogs) {
            Chapter chapter = chapterMap.get(c.id);
            if(chapter != null){
                chapter.setId(c.id);
                chapter.setBookId(c.bid);
                chapter.setIndex(c.idx);
                chapter.setName(c.name);
                chapter.setPrice(c.price);
                chapter.setCpBookId(c.cbid);
                chapter.setCpChapterId(c.cid);
                chapter.setFreeChapter(catalog.free);
                // A chapter is free when it has zero price or falls inside the trial range idx <=
                // free.
                chapter.setFree(c.price == 0 || c.idx <= catalog.free ? true : false);
                chapter.setWordCount(c.wordTotal);
                chapter.setVolumn(c.volumn);

                // needPay needs a priced chapter past the trial that the user neither owns nor
                // holds through a full purchase, in a book not in a free-limit period. For
                // example, price 20, idx 11, free 10, not owned and not limited gives true.
                chapter.setNeedPay(c.price != 0 &&
                        !isUserFullPurchased && !userOwnChapterIDs.contains(c.id) && !isFreeLimit &&
                        c.idx > catalog.free);
                // The purchased flag ignores the free-limit flag, so during a free-limit period a
                // priced, unowned chapter past the trial gets needPay false and purchased false.
                chapter.setPurchased(c.price == 0 || isUserFullPurchased || userOwnChapterIDs.contains(c.id) || c.idx <= catalog.free);
                chapter.setFreeLimit(isFreeLimit);
            }
        }

    }

    /**
     * Creates one new Chapter per catalog entry, in catalog order, using the same purchase rules
     * as applyPurchaseState and adding download state; it returns null when detail or catalog is
     * null.
     */
    private List<Chapter> buildChapters(ServerApi.BookCatalog.Value catalog, long bookId, String userId, ServerApi.BookDetail.Value detail) {
        if (detail == null || catalog == null) {
            return null;
        }
        BookOrderRecord record = OrderRecordRepository.getInstance().loadRecordBlock(bookId,userId);
        boolean isUserFullPurchased = false;
        if (record != null && record.isPurchased()) {
            if (record.getOwnChapters() != null && !record.getOwnChapters().isEmpty()) {
                int trialChapters = catalog.free;
                int vipChapters = 0;
                for(int i=0; i<catalog.catalogs.size(); i++) {
                    if (catalog.catalogs.get(i).price == 0 && catalog.catalogs.get(i).idx > catalog.free)
                        vipChapters ++;
                }

                int ownChapters = record.getOwnChapters().size();
                if (trialChapters + vipChapters + ownChapters >= catalog.total)
                    isUserFullPurchased = true;
                else
                    isUserFullPurchased = false;
            } else {
                // 已购买且无单章记录，视为整本已购
                isUserFullPurchased = true;
            }
        }else{
            isUserFullPurchased = false;
        }

        boolean isFreeLimit = detail.isBookFree();
        Set<Long> userOwnChapterIDs = new HashSet<>();

        if (!isUserFullPurchased && record != null
                && record.getOwnChapters() != null
                && !record.getOwnChapters().isEmpty()) {
            userOwnChapterIDs.addAll(record.getOwnChapters());
        }

        // Any stored ChapterContent row for a chapter id marks that chapter FINISHED and the
        // others NONE; duplicate rows for one chapter collapse to the last one.
        List<ChapterContent> contentList = ChapterContent.loadByBookId(bookId);
        Map<Long,ChapterContent> downloadMap = new HashMap<>();
        for(ChapterContent content: contentList){
            downloadMap.put(content.chapterId,content);
        }

        List<Chapter> chapterList = new ArrayList<>();
        for (ServerApi.BookCatalog.Chapter c: catalog.catalogs) {
            Chapter chapter = new Chapter();
            chapter.setId(c.id);
            chapter.setBookId(c.bid);
            chapter.setIndex(c.idx);
            chapter.setName(c.name);
            chapter.setPrice(c.price);
            chapter.setCpBookId(c.cbid);
            chapter.setCpChapterId(c.cid);
            chapter.setFreeChapter(catalog.free);
            chapter.setFree(c.price == 0 || c.idx <= catalog.free ? true : false);
            chapter.setWordCount(c.wordTotal);
            chapter.setVolumn(c.volumn);

            chapter.setNeedPay(c.price != 0 &&
                    !isUserFullPurchased && !userOwnChapterIDs.contains(c.id) && !isFreeLimit &&
                    c.idx > catalog.free);
            chapter.setPurchased(c.price == 0 || isUserFullPurchased || userOwnChapterIDs.contains(c.id) || c.idx <= catalog.free);
            chapter.setFreeLimit(isFreeLimit);
            ChapterContent downloadContent = downloadMap.get(c.id);
            if(downloadContent != null){
                chapter.setDownloadState(DownloadState.FINISHED);
            }else{
                chapter.setDownloadState(DownloadState.NONE);
            }
            chapterList.add(chapter);
        }

        return chapterList;
    }

}
