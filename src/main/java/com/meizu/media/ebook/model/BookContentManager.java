/*
 * Keeps content fetched from the server in a memory table keyed by content type and id, and an
 * encrypted copy in ContentRecord storage. Each content type is registered with a loader and a
 * serializer: the loader makes one HTTP request, and the serializer turns a value into encrypted
 * JSON and back. Reads can go to memory only (getCachedContent), storage only (getStoreContent),
 * memory then storage (getContent), or the server (pullContent). Whatever pullContent or
 * getContent returns is put in memory, but it is written to storage only when storeCachedContent
 * is called. deserializeCatalog joins a catalog with the book detail, the user's order record and
 * downloaded chapter contents to build Chapter objects with free, purchase and download flags.
 */
package com.meizu.media.ebook.model;

import android.os.AsyncTask;
import android.util.Log;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Table;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.media.ebook.Abase;
import com.meizu.media.ebook.common.HttpRequestHelper;
import com.meizu.media.ebook.common.enums.DownloadState;
import com.meizu.media.ebook.data.BookOrderRecord;
import com.meizu.media.ebook.data.ChapterContent;
import com.meizu.media.ebook.data.ContentRecord;
import com.meizu.media.ebook.data.source.OrderRecordRepository;
import com.meizu.media.ebook.util.CipherUtils;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.LogUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The injector hands out one instance, so every caller that gets this class injected shares the
 * same memory table and configuration map.
 */
@Singleton
public class BookContentManager {
    private static final String TAG = BookContentManager.class.getSimpleName();
    /**
     * Field injection happens after the constructor has run, so this field is still null inside
     * registerConfigurations; the loaders read it only when load is called.
     */
    @Inject
    HttpClientManager httpClientManager;

    /**
     * Supplies the uid used to load the user's order record in deserializeCatalog.
     */
    @Inject
    AuthorityManager authorityManager;

    /**
     * Memory cache with one delegate per (content type, id) cell; putting a cell again replaces
     * the old delegate. Guava's HashBasedTable does no locking of its own.
     */
    private Table<ContentType, Long, CacheDelegate> cacheDelegates = HashBasedTable.create();
    /**
     * Filled once in registerConfigurations with an entry for every ContentType constant; each
     * lookup in this class dereferences the entry without a null check.
     */
    private Map<ContentType, ContentConfiguration> configurations = new HashMap<>();

    @Inject
    public BookContentManager() {
        // Only the configuration objects are built here; no network or storage access happens
        // until a loader or serializer is used.
        registerConfigurations();
    }

    /**
     * Builds one anonymous configuration per content type and registers it. Each getContentLoader
     * or getContentSerializer call returns a new anonymous object, so nothing is shared between
     * calls except the injected client manager.
     */
    private void registerConfigurations() {
        // Catalog of a book, keyed by book id; getBookCatalog and deserializeCatalog read it.
        ContentConfiguration<ServerApi.BookCatalog.Value> catalogConfig = new ContentConfiguration<ServerApi.BookCatalog.Value>() {
            @Override
            public ContentType getContentType() {
                return ContentType.CATALOG;
            }

            @Override
            public ContentLoader<ServerApi.BookCatalog.Value> getContentLoader() {
                return new ContentLoader<ServerApi.BookCatalog.Value>() {
                    @Override
                    public ServerApi.BookCatalog.Value load(long id) {
                        return fetch(id);
                    }

                    // The helper's getUrl, getParams and getAsyncHttpClient overrides supply the
                    // endpoint, the form parameters and the client; the result is read with
                    // getData right after doRequest returns.
                    public ServerApi.BookCatalog.Value fetch(final long id) {
                        HttpRequestHelper<HttpResult<ServerApi.BookCatalog.Value>> helper = new HttpRequestHelper<HttpResult<ServerApi.BookCatalog.Value>>(
                                ServerApi.BookCatalog.METHOD, true) {

                            @Override
                            public String getUrl() {
                                return ServerApi.BookCatalog.getUrl();
                            }

                            @Override
                            public void getParams(RequestParams params) {
                                // The id and a fixed total of 0 are both sent as strings.
                                params.put("id", String.valueOf(id));
                                params.put("total", String.valueOf(0));
                            }

                            @Override
                            public AsyncHttpClient getAsyncHttpClient() {
                                // Catalog requests use the device client and send no sign
                                // parameter, unlike the user-scoped types further down.
                                return httpClientManager.getDeviceSyncClient();
                            }
                        };
                        helper.doRequest();
                        // No data gives null; cacheContent ignores null, so a failed fetch leaves
                        // any existing memory entry in place.
                        return helper.getData() != null ? helper.getData().value : null;
                    }
                };
            }

            @Override
            public ContentSerializer<ServerApi.BookCatalog.Value> getContentSerializer() {
                return new ContentSerializer<ServerApi.BookCatalog.Value>() {
                    @Override
                    public String serialize(ServerApi.BookCatalog.Value value) {
                        return serializeValue(value);
                    }

                    @Override
                    public ServerApi.BookCatalog.Value deserialize(ContentRecord record) {
                        return deserializeRecord(record);
                    }

                    // Reverses serializeValue: decrypts the stored string and parses the JSON into
                    // the catalog type. A record with null content gives null.
                    public ServerApi.BookCatalog.Value deserializeRecord(ContentRecord record) {
                        return record.content == null ? null : EBookUtils.getUnderscoreGson().fromJson(
                                CipherUtils.decrypt(EBookUtils.CIPHER_KEY, record.content),
                                new TypeToken<ServerApi.BookCatalog.Value>() {
                                }.getType());
                    }

                    // The JSON is written with the same Gson and key that deserializeRecord uses;
                    // changing either one here alone would make earlier records unreadable, and
                    // getContent or getStoreContent would log the error and return null.
                    public String serializeValue(ServerApi.BookCatalog.Value value) {
                        return value == null ? null : CipherUtils.encrypt(
                                EBookUtils.CIPHER_KEY,
                                EBookUtils.getUnderscoreGson().toJson(value));
                    }
                };
            }
        };

        // Book detail keyed by book id; isBookFree, isBookFreeLimit and deserializeCatalog read it
        // from memory or storage, never from the server.
        ContentConfiguration<ServerApi.BookDetail.Value> bookDetailConfig = new ContentConfiguration<ServerApi.BookDetail.Value>() {
            @Override
            public ContentType getContentType() {
                return ContentType.BOOK_DETAIL;
            }

            @Override
            public ContentLoader<ServerApi.BookDetail.Value> getContentLoader() {
                return new ContentLoader<ServerApi.BookDetail.Value>() {
                    @Override
                    public ServerApi.BookDetail.Value load(long id) {
                        return fetch(id);
                    }

                    public ServerApi.BookDetail.Value fetch(final long id) {
                        HttpRequestHelper<HttpResult<ServerApi.BookDetail.Value>> helper = new HttpRequestHelper<HttpResult<ServerApi.BookDetail.Value>>(
                                ServerApi.BookDetail.METHOD, true) {

                            @Override
                            public String getUrl() {
                                return ServerApi.BookDetail.getUrl();
                            }

                            @Override
                            public void getParams(RequestParams params) {
                                // Only the book id is sent for this endpoint.
                                params.put("id", String.valueOf(id));
                            }

                            @Override
                            public AsyncHttpClient getAsyncHttpClient() {
                                return httpClientManager.getDeviceSyncClient();
                            }
                        };
                        helper.doRequest();
                        return helper.getData() != null ? helper.getData().value : null;
                    }
                };
            }

            @Override
            public ContentSerializer<ServerApi.BookDetail.Value> getContentSerializer() {
                return new ContentSerializer<ServerApi.BookDetail.Value>() {
                    @Override
                    public String serialize(ServerApi.BookDetail.Value value) {
                        return serializeValue(value);
                    }

                    @Override
                    public ServerApi.BookDetail.Value deserialize(ContentRecord record) {
                        return deserializeRecord(record);
                    }

                    public ServerApi.BookDetail.Value deserializeRecord(ContentRecord record) {
                        return record.content == null ? null : EBookUtils.getUnderscoreGson().fromJson(
                                CipherUtils.decrypt(EBookUtils.CIPHER_KEY, record.content),
                                new TypeToken<ServerApi.BookDetail.Value>() {
                                }.getType());
                    }

                    public String serializeValue(ServerApi.BookDetail.Value value) {
                        return value == null ? null : CipherUtils.encrypt(
                                EBookUtils.CIPHER_KEY,
                                EBookUtils.getUnderscoreGson().toJson(value));
                    }
                };
            }
        };

        // Compact book info. The endpoint takes a list of ids, but this loader always asks for
        // one.
        ContentConfiguration<ServerApi.BookCompact> bookDetailCompactConfig = new ContentConfiguration<ServerApi.BookCompact>() {
            @Override
            public ContentType getContentType() {
                return ContentType.BOOK_DETAIL_COMPACT;
            }

            @Override
            public ContentLoader<ServerApi.BookCompact> getContentLoader() {
                return new ContentLoader<ServerApi.BookCompact>() {
                    @Override
                    public ServerApi.BookCompact load(long id) {
                        return fetch(id);
                    }

                    public ServerApi.BookCompact fetch(final long id) {
                        HttpRequestHelper<HttpResult<ServerApi.BookCompact.BookCompactValues>> helper = new HttpRequestHelper<HttpResult<ServerApi.BookCompact.BookCompactValues>>(
                                ServerApi.BookDetailCompact.METHOD, true) {

                            @Override
                            public String getUrl() {
                                return ServerApi.BookDetailCompact.getUrl();
                            }

                            @Override
                            public void getParams(RequestParams params) {
                                // The single id is sent as a JSON array, for example id 42 becomes
                                // "[42]".
                                params.put("ids", new Gson().toJson(new long[]{id}));
                            }

                            @Override
                            public AsyncHttpClient getAsyncHttpClient() {
                                return httpClientManager.getDeviceSyncClient();
                            }
                        };
                        helper.doRequest();
                        // Returns the first book of the reply; an empty books list makes get(0)
                        // throw, and pullContent catches that and returns null.
                        return helper.getData() != null ? helper.getData().value.books.get(0) : null;
                    }
                };
            }

            @Override
            public ContentSerializer<ServerApi.BookCompact> getContentSerializer() {
                return new ContentSerializer<ServerApi.BookCompact>() {
                    @Override
                    public String serialize(ServerApi.BookCompact value) {
                        return serializeValue(value);
                    }

                    @Override
                    public ServerApi.BookCompact deserialize(ContentRecord record) {
                        return deserializeRecord(record);
                    }

                    // Records of this type hold the single BookCompact, not the reply wrapper that
                    // fetch unpacks.
                    public ServerApi.BookCompact deserializeRecord(ContentRecord record) {
                        return record.content == null ? null : EBookUtils.getUnderscoreGson().fromJson(
                                CipherUtils.decrypt(EBookUtils.CIPHER_KEY, record.content),
                                new TypeToken<ServerApi.BookCompact>() {
                                }.getType());
                    }

                    public String serializeValue(ServerApi.BookCompact value) {
                        return value == null ? null : CipherUtils.encrypt(
                                EBookUtils.CIPHER_KEY,
                                EBookUtils.getUnderscoreGson().toJson(value));
                    }
                };
            }
        };

        // Order info for one id, fetched with the user client and a signed request.
        ContentConfiguration<ServerApi.OrderRecord.Value> orderInfoConfig = new ContentConfiguration<ServerApi.OrderRecord.Value>() {
            @Override
            public ContentType getContentType() {
                return ContentType.ORDER_INFO;
            }

            @Override
            public ContentLoader<ServerApi.OrderRecord.Value> getContentLoader() {
                return new ContentLoader<ServerApi.OrderRecord.Value>() {
                    @Override
                    public ServerApi.OrderRecord.Value load(long id) {
                        return fetch(id);
                    }

                    public ServerApi.OrderRecord.Value fetch(final long id) {
                        HttpRequestHelper<HttpResult<ServerApi.OrderRecord.Value>> helper = new HttpRequestHelper<HttpResult<ServerApi.OrderRecord.Value>>(
                                ServerApi.OrderRecord.METHOD, true) {

                            @Override
                            public String getUrl() {
                                return ServerApi.OrderRecord.getUrl();
                            }

                            @Override
                            public void getParams(RequestParams params) {
                                // The id goes in as a number and is signed with
                                // EBookUtils.signUserParams.
                                params.put("id", id);
                                params.put("sign",
                                        EBookUtils.signUserParams(id));
                            }

                            @Override
                            public AsyncHttpClient getAsyncHttpClient() {
                                // User-scoped types use the user client, the catalog and book
                                // types use the device client.
                                return httpClientManager.getUserSyncClient();
                            }
                        };
                        helper.doRequest();
                        return helper.getData() != null ? helper.getData().value : null;
                    }
                };
            }

            @Override
            public ContentSerializer<ServerApi.OrderRecord.Value> getContentSerializer() {
                return new ContentSerializer<ServerApi.OrderRecord.Value>() {
                    @Override
                    public String serialize(ServerApi.OrderRecord.Value value) {
                        return serializeValue(value);
                    }

                    @Override
                    public ServerApi.OrderRecord.Value deserialize(ContentRecord record) {
                        return deserializeRecord(record);
                    }

                    public ServerApi.OrderRecord.Value deserializeRecord(ContentRecord record) {
                        return record.content == null ? null : EBookUtils.getUnderscoreGson().fromJson(
                                CipherUtils.decrypt(EBookUtils.CIPHER_KEY, record.content),
                                new TypeToken<ServerApi.OrderRecord.Value>() {
                                }.getType());
                    }

                    public String serializeValue(ServerApi.OrderRecord.Value value) {
                        return value == null ? null : CipherUtils.encrypt(
                                EBookUtils.CIPHER_KEY,
                                EBookUtils.getUnderscoreGson().toJson(value));
                    }
                };
            }
        };

        // The user's purchased book ids, requested with the same id-and-sign parameters as the
        // order info.
        ContentConfiguration<ServerApi.UserPurchasedIds.Value> purchasedBookIdsConfig = new ContentConfiguration<ServerApi.UserPurchasedIds.Value>() {
            @Override
            public ContentType getContentType() {
                return ContentType.PURCHASED_BOOK_IDS;
            }

            @Override
            public ContentLoader<ServerApi.UserPurchasedIds.Value> getContentLoader() {
                return new ContentLoader<ServerApi.UserPurchasedIds.Value>() {
                    @Override
                    public ServerApi.UserPurchasedIds.Value load(long id) {
                        return fetch(id);
                    }

                    public ServerApi.UserPurchasedIds.Value fetch(final long id) {
                        HttpRequestHelper<HttpResult<ServerApi.UserPurchasedIds.Value>> helper = new HttpRequestHelper<HttpResult<ServerApi.UserPurchasedIds.Value>>(
                                ServerApi.UserPurchasedIds.METHOD, true) {

                            @Override
                            public String getUrl() {
                                return ServerApi.UserPurchasedIds.getUrl();
                            }

                            @Override
                            public void getParams(RequestParams params) {
                                params.put("id", id);
                                params.put("sign",
                                        EBookUtils.signUserParams(id));
                            }

                            @Override
                            public AsyncHttpClient getAsyncHttpClient() {
                                return httpClientManager.getUserSyncClient();
                            }
                        };
                        helper.doRequest();
                        return helper.getData() != null ? helper.getData().value : null;
                    }
                };
            }

            @Override
            public ContentSerializer<ServerApi.UserPurchasedIds.Value> getContentSerializer() {
                return new ContentSerializer<ServerApi.UserPurchasedIds.Value>() {
                    @Override
                    public String serialize(ServerApi.UserPurchasedIds.Value value) {
                        return serializeValue(value);
                    }

                    @Override
                    public ServerApi.UserPurchasedIds.Value deserialize(ContentRecord record) {
                        return deserializeRecord(record);
                    }

                    public ServerApi.UserPurchasedIds.Value deserializeRecord(ContentRecord record) {
                        return record.content == null ? null : EBookUtils.getUnderscoreGson().fromJson(
                                CipherUtils.decrypt(EBookUtils.CIPHER_KEY, record.content),
                                new TypeToken<ServerApi.UserPurchasedIds.Value>() {
                                }.getType());
                    }

                    public String serializeValue(ServerApi.UserPurchasedIds.Value value) {
                        return value == null ? null : CipherUtils.encrypt(
                                EBookUtils.CIPHER_KEY,
                                EBookUtils.getUnderscoreGson().toJson(value));
                    }
                };
            }
        };

        // Attended author ids, sent to the attended-list endpoint with type 2.
        ContentConfiguration<ServerApi.AttendedList.Value> attendedAuthorIdsConfig = new ContentConfiguration<ServerApi.AttendedList.Value>() {
            @Override
            public ContentType getContentType() {
                return ContentType.ATTENDED_AUTHOR_IDS;
            }

            @Override
            public ContentLoader<ServerApi.AttendedList.Value> getContentLoader() {
                return new ContentLoader<ServerApi.AttendedList.Value>() {
                    @Override
                    public ServerApi.AttendedList.Value load(long id) {
                        return fetch(id);
                    }

                    public ServerApi.AttendedList.Value fetch(final long id) {
                        HttpRequestHelper<HttpResult<ServerApi.AttendedList.Value>> helper = new HttpRequestHelper<HttpResult<ServerApi.AttendedList.Value>>(
                                ServerApi.AttendedList.METHOD, true) {

                            @Override
                            public String getUrl() {
                                return ServerApi.AttendedList.getUrl();
                            }

                            @Override
                            public void getParams(RequestParams params) {
                                // The type value is sent and also passed into the signature
                                // together with the id.
                                params.put("type", String.valueOf(2));
                                params.put("id", String.valueOf(id));
                                params.put("sign",
                                        EBookUtils.signUserParams(id, 2));
                            }

                            @Override
                            public AsyncHttpClient getAsyncHttpClient() {
                                return httpClientManager.getUserSyncClient();
                            }
                        };
                        helper.doRequest();
                        return helper.getData() != null ? helper.getData().value : null;
                    }
                };
            }

            @Override
            public ContentSerializer<ServerApi.AttendedList.Value> getContentSerializer() {
                return new ContentSerializer<ServerApi.AttendedList.Value>() {
                    @Override
                    public String serialize(ServerApi.AttendedList.Value value) {
                        return serializeValue(value);
                    }

                    @Override
                    public ServerApi.AttendedList.Value deserialize(ContentRecord record) {
                        return deserializeRecord(record);
                    }

                    public ServerApi.AttendedList.Value deserializeRecord(ContentRecord record) {
                        return record.content == null ? null : EBookUtils.getUnderscoreGson().fromJson(
                                CipherUtils.decrypt(EBookUtils.CIPHER_KEY, record.content),
                                new TypeToken<ServerApi.AttendedList.Value>() {
                                }.getType());
                    }

                    public String serializeValue(ServerApi.AttendedList.Value value) {
                        return value == null ? null : CipherUtils.encrypt(
                                EBookUtils.CIPHER_KEY,
                                EBookUtils.getUnderscoreGson().toJson(value));
                    }
                };
            }
        };

        // Attended column ids, sent to the same endpoint as the author ids with type 1.
        ContentConfiguration<ServerApi.AttendedList.Value> attendedColumnIdsConfig = new ContentConfiguration<ServerApi.AttendedList.Value>() {
            @Override
            public ContentType getContentType() {
                return ContentType.ATTENDED_COLUMN_IDS;
            }

            @Override
            public ContentLoader<ServerApi.AttendedList.Value> getContentLoader() {
                return new ContentLoader<ServerApi.AttendedList.Value>() {
                    @Override
                    public ServerApi.AttendedList.Value load(long id) {
                        return fetch(id);
                    }

                    public ServerApi.AttendedList.Value fetch(final long id) {
                        HttpRequestHelper<HttpResult<ServerApi.AttendedList.Value>> helper = new HttpRequestHelper<HttpResult<ServerApi.AttendedList.Value>>(
                                ServerApi.AttendedList.METHOD, true) {

                            @Override
                            public String getUrl() {
                                return ServerApi.AttendedList.getUrl();
                            }

                            @Override
                            public void getParams(RequestParams params) {
                                // The request always sends id 0 and signs (0, 1), whatever id load
                                // received; the result is still cached and stored under the id the
                                // caller passed.
                                params.put("type", String.valueOf(1));
                                params.put("id", String.valueOf(0));
                                params.put("sign",
                                        EBookUtils.signUserParams(0, 1));
                            }

                            @Override
                            public AsyncHttpClient getAsyncHttpClient() {
                                return httpClientManager.getUserSyncClient();
                            }
                        };
                        helper.doRequest();
                        return helper.getData() != null ? helper.getData().value : null;
                    }
                };
            }

            @Override
            public ContentSerializer<ServerApi.AttendedList.Value> getContentSerializer() {
                return new ContentSerializer<ServerApi.AttendedList.Value>() {
                    @Override
                    public String serialize(ServerApi.AttendedList.Value value) {
                        return serializeValue(value);
                    }

                    @Override
                    public ServerApi.AttendedList.Value deserialize(ContentRecord record) {
                        return deserializeRecord(record);
                    }

                    public ServerApi.AttendedList.Value deserializeRecord(ContentRecord record) {
                        return record.content == null ? null : EBookUtils.getUnderscoreGson().fromJson(
                                CipherUtils.decrypt(EBookUtils.CIPHER_KEY, record.content),
                                new TypeToken<ServerApi.AttendedList.Value>() {
                                }.getType());
                    }

                    public String serializeValue(ServerApi.AttendedList.Value value) {
                        return value == null ? null : CipherUtils.encrypt(
                                EBookUtils.CIPHER_KEY,
                                EBookUtils.getUnderscoreGson().toJson(value));
                    }
                };
            }
        };

        // Collected book ids, requested from the favorite-list endpoint with type 1.
        ContentConfiguration<ServerApi.FavoriteList.Value> collectedBookIdsConfig = new ContentConfiguration<ServerApi.FavoriteList.Value>() {
            @Override
            public ContentType getContentType() {
                return ContentType.COLLECTED_BOOK_IDS;
            }

            @Override
            public ContentLoader<ServerApi.FavoriteList.Value> getContentLoader() {
                return new ContentLoader<ServerApi.FavoriteList.Value>() {
                    @Override
                    public ServerApi.FavoriteList.Value load(long id) {
                        return fetch(id);
                    }

                    public ServerApi.FavoriteList.Value fetch(long id) {
                        // A final copy of the parameter, so the anonymous helper below can read
                        // it.
                        final long calId = id;
                        HttpRequestHelper<HttpResult<ServerApi.FavoriteList.Value>> helper = new HttpRequestHelper<HttpResult<ServerApi.FavoriteList.Value>>(
                                ServerApi.FavoriteList.METHOD, true) {

                            @Override
                            public String getUrl() {
                                return ServerApi.FavoriteList.getUrl();
                            }

                            @Override
                            public void getParams(RequestParams params) {
                                // Type 1 here and type 2 in the next configuration are the only
                                // differences between the two favorite-list requests.
                                params.put("type", String.valueOf(1));
                                params.put("id", String.valueOf(calId));
                                params.put("sign",
                                        EBookUtils.signUserParams(calId, 1));
                            }

                            @Override
                            public AsyncHttpClient getAsyncHttpClient() {
                                return httpClientManager.getUserSyncClient();
                            }
                        };
                        helper.doRequest();
                        return helper.getData() != null ? helper.getData().value : null;
                    }
                };
            }

            @Override
            public ContentSerializer<ServerApi.FavoriteList.Value> getContentSerializer() {
                return new ContentSerializer<ServerApi.FavoriteList.Value>() {
                    @Override
                    public String serialize(ServerApi.FavoriteList.Value value) {
                        return serializeValue(value);
                    }

                    @Override
                    public ServerApi.FavoriteList.Value deserialize(ContentRecord record) {
                        return deserializeRecord(record);
                    }

                    public ServerApi.FavoriteList.Value deserializeRecord(ContentRecord record) {
                        return record.content == null ? null : EBookUtils.getUnderscoreGson().fromJson(
                                CipherUtils.decrypt(EBookUtils.CIPHER_KEY, record.content),
                                new TypeToken<ServerApi.FavoriteList.Value>() {
                                }.getType());
                    }

                    public String serializeValue(ServerApi.FavoriteList.Value value) {
                        return value == null ? null : CipherUtils.encrypt(
                                EBookUtils.CIPHER_KEY,
                                EBookUtils.getUnderscoreGson().toJson(value));
                    }
                };
            }
        };

        // Collected book list ids, sent to the same favorite-list endpoint as the collected book
        // ids but with type 2.
        ContentConfiguration<ServerApi.FavoriteList.Value> collectedBookListIdsConfig = new ContentConfiguration<ServerApi.FavoriteList.Value>() {
            @Override
            public ContentType getContentType() {
                return ContentType.COLLECTED_BOOK_LIST_IDS;
            }

            @Override
            public ContentLoader<ServerApi.FavoriteList.Value> getContentLoader() {
                return new ContentLoader<ServerApi.FavoriteList.Value>() {
                    @Override
                    public ServerApi.FavoriteList.Value load(long id) {
                        return fetch(id);
                    }

                    public ServerApi.FavoriteList.Value fetch(long id) {
                        final long calId = id;
                        HttpRequestHelper<HttpResult<ServerApi.FavoriteList.Value>> helper = new HttpRequestHelper<HttpResult<ServerApi.FavoriteList.Value>>(
                                ServerApi.FavoriteList.METHOD, true) {

                            @Override
                            public String getUrl() {
                                return ServerApi.FavoriteList.getUrl();
                            }

                            @Override
                            public void getParams(RequestParams params) {
                                params.put("type", String.valueOf(2));
                                params.put("id", String.valueOf(calId));
                                params.put("sign",
                                        EBookUtils.signUserParams(calId, 2));
                            }

                            @Override
                            public AsyncHttpClient getAsyncHttpClient() {
                                return httpClientManager.getUserSyncClient();
                            }
                        };
                        helper.doRequest();
                        return helper.getData() != null ? helper.getData().value : null;
                    }
                };
            }

            @Override
            public ContentSerializer<ServerApi.FavoriteList.Value> getContentSerializer() {
                return new ContentSerializer<ServerApi.FavoriteList.Value>() {
                    @Override
                    public String serialize(ServerApi.FavoriteList.Value value) {
                        return serializeValue(value);
                    }

                    @Override
                    public ServerApi.FavoriteList.Value deserialize(ContentRecord record) {
                        return deserializeRecord(record);
                    }

                    public ServerApi.FavoriteList.Value deserializeRecord(ContentRecord record) {
                        return record.content == null ? null : EBookUtils.getUnderscoreGson().fromJson(
                                CipherUtils.decrypt(EBookUtils.CIPHER_KEY, record.content),
                                new TypeToken<ServerApi.FavoriteList.Value>() {
                                }.getType());
                    }

                    public String serializeValue(ServerApi.FavoriteList.Value value) {
                        return value == null ? null : CipherUtils.encrypt(
                                EBookUtils.CIPHER_KEY,
                                EBookUtils.getUnderscoreGson().toJson(value));
                    }
                };
            }
        };

        // Collected book list content, which can only be serialized and stored, not fetched.
        ContentConfiguration<ServerApi.UserBookCollection.Value> collectedBookListConfig = new ContentConfiguration<ServerApi.UserBookCollection.Value>() {
            @Override
            public ContentType getContentType() {
                return ContentType.COLLECTED_BOOK_LIST;
            }

            @Override
            public ContentLoader<ServerApi.UserBookCollection.Value> getContentLoader() {
                // With no loader, pullContent for this type throws on loader.load, logs the
                // exception and returns null. Values of this type reach memory only through
                // cacheContent, or through getContent reading storage.
                return null;
            }

            @Override
            public ContentSerializer<ServerApi.UserBookCollection.Value> getContentSerializer() {
                return new ContentSerializer<ServerApi.UserBookCollection.Value>() {
                    @Override
                    public String serialize(ServerApi.UserBookCollection.Value value) {
                        return serializeValue(value);
                    }

                    @Override
                    public ServerApi.UserBookCollection.Value deserialize(ContentRecord record) {
                        return deserializeRecord(record);
                    }

                    public ServerApi.UserBookCollection.Value deserializeRecord(ContentRecord record) {
                        return record.content == null ? null : EBookUtils.getUnderscoreGson().fromJson(
                                CipherUtils.decrypt(EBookUtils.CIPHER_KEY, record.content),
                                new TypeToken<ServerApi.UserBookCollection.Value>() {
                                }.getType());
                    }

                    public String serializeValue(ServerApi.UserBookCollection.Value value) {
                        return value == null ? null : CipherUtils.encrypt(
                                EBookUtils.CIPHER_KEY,
                                EBookUtils.getUnderscoreGson().toJson(value));
                    }
                };
            }
        };
        
        // Books the user bought as a whole, fetched with the user client and a signed id.
        ContentConfiguration<ServerApi.WholePurchasedBooks.Value> userWholePurchasedBookIdsConfig = new ContentConfiguration<ServerApi.WholePurchasedBooks.Value>() {
            @Override
            public ContentType getContentType() {
                return ContentType.USER_WHOLE_PURCHASED_BOOK_IDS;
            }

            @Override
            public ContentLoader<ServerApi.WholePurchasedBooks.Value> getContentLoader() {
                return new ContentLoader<ServerApi.WholePurchasedBooks.Value>() {
                    @Override
                    public ServerApi.WholePurchasedBooks.Value load(long id) {
                        return fetch(id);
                    }
                    public ServerApi.WholePurchasedBooks.Value fetch(final long id) {
                        HttpRequestHelper<HttpResult<ServerApi.WholePurchasedBooks.Value>> helper = new HttpRequestHelper<HttpResult<ServerApi.WholePurchasedBooks.Value>>(
                                ServerApi.WholePurchasedBooks.METHOD, true) {

                            @Override
                            public String getUrl() {
                                return ServerApi.WholePurchasedBooks.getUrl();
                            }

                            // Passes straight to the base class; no behavior is added here.
                            @Override
                            public void onFailure(int statusCode, HttpResult<ServerApi.WholePurchasedBooks.Value> responseBody,
                                                  Throwable error) {
                                super.onFailure(statusCode, responseBody, error);
                            }

                            // Also passes straight to the base class, so this helper handles a
                            // response exactly as the others do.
                            @Override
                            public void onSuccess(int statusCode, HttpResult<ServerApi.WholePurchasedBooks.Value> response) {
                                super.onSuccess(statusCode, response);
                            }

                            @Override
                            public void getParams(RequestParams params) {
                                // The base implementation runs first, so any parameters it sets
                                // stay, then id and sign are added with add instead of put.
                                super.getParams(params);
                                params.add("id", String.valueOf(id));
                                params.add("sign",
                                        EBookUtils.signUserParams(id));
                            }

                            @Override
                            public AsyncHttpClient getAsyncHttpClient() {
                                return httpClientManager.getUserSyncClient();
                            }
                        };
                        helper.doRequest();
                        // Same result as the other loaders: the reply value, or null when there is
                        // no data.
                        return helper.getData() != null && helper.getData().value != null ?
                                helper.getData().value : null;
                    }
                };
            }

            @Override
            public ContentSerializer<ServerApi.WholePurchasedBooks.Value> getContentSerializer() {
                return new ContentSerializer<ServerApi.WholePurchasedBooks.Value>() {
                    @Override
                    public String serialize(ServerApi.WholePurchasedBooks.Value value) {
                        return serializeValue(value);
                    }

                    @Override
                    public ServerApi.WholePurchasedBooks.Value deserialize(ContentRecord record) {
                        return deserializeRecord(record);
                    }

                    public ServerApi.WholePurchasedBooks.Value deserializeRecord(ContentRecord record) {
                        // A null record gives null; otherwise record.content goes to decrypt as
                        // is.
                        return record != null ? EBookUtils.getUnderscoreGson().fromJson(
                                CipherUtils.decrypt(EBookUtils.CIPHER_KEY, record.content),
                                new TypeToken<ServerApi.WholePurchasedBooks.Value>() {
                                }.getType()) : null;
                    }

                    public String serializeValue(ServerApi.WholePurchasedBooks.Value value) {
                        return value == null ? null : CipherUtils.encrypt(
                                EBookUtils.CIPHER_KEY,
                                EBookUtils.getUnderscoreGson().toJson(value));
                    }
                };
            }
        };

        // The map key is given here, not read from getContentType, so a new content type needs
        // both a configuration and its own put. An enum constant without an entry would make every
        // lookup for it throw.
        configurations.put(ContentType.CATALOG, catalogConfig);
        configurations.put(ContentType.BOOK_DETAIL, bookDetailConfig);
        configurations.put(ContentType.BOOK_DETAIL_COMPACT, bookDetailCompactConfig);
        configurations.put(ContentType.ORDER_INFO, orderInfoConfig);
        configurations.put(ContentType.PURCHASED_BOOK_IDS, purchasedBookIdsConfig);
        configurations.put(ContentType.ATTENDED_AUTHOR_IDS, attendedAuthorIdsConfig);
        configurations.put(ContentType.ATTENDED_COLUMN_IDS, attendedColumnIdsConfig);
        configurations.put(ContentType.COLLECTED_BOOK_IDS, collectedBookIdsConfig);
        configurations.put(ContentType.COLLECTED_BOOK_LIST_IDS, collectedBookListIdsConfig);
        configurations.put(ContentType.COLLECTED_BOOK_LIST, collectedBookListConfig);
        configurations.put(ContentType.USER_WHOLE_PURCHASED_BOOK_IDS, userWholePurchasedBookIdsConfig);
    }

    /**
     * Reads memory only; gives null when the catalog was never pulled or cached in this process.
     */
    public ServerApi.BookCatalog.Value getCachedCatalog(long bookId) {
        return getCachedContent(ContentType.CATALOG, bookId);
    }

    /**
     * Reads storage only and does not put the result into memory.
     */
    public ServerApi.BookCatalog.Value getStoredCatalog(long bookId) {
        return getStoreContent(ContentType.CATALOG, bookId);
    }

    /**
     * Memory first, then storage, then the server (through the catalog's loader, which caches it).
     * A catalog read from storage is not put into the cache. Returns null when none has one.
     */
    public List<Chapter> getBookCatalog(long bookId) {

        // Memory is checked first because it needs no decrypt or parse.
        ServerApi.BookCatalog.Value value = getCachedCatalog(bookId);
        if (value == null) {
            value = getStoredCatalog(bookId);
        }
        if (value == null) {
            // The network fallback runs on the calling thread and caches the result in memory but
            // not in storage.
            value = pullContent(ContentType.CATALOG, bookId);
        }

        List<Chapter> result = null;
        // Even with a catalog, the result can still be null: deserializeCatalog returns null when
        // the book detail is in neither memory nor storage.
        if (value != null) {
            result = deserializeCatalog(value, bookId);
        }
        return result;
    }

    /**
     * Builds the Chapter list for a book from a catalog value. The purchase state comes from the
     * order record for the current uid, the free state from the book detail, and the download
     * state from the stored ChapterContent rows. Returns null when no book detail is found.
     */
    public List<Chapter> deserializeCatalog(ServerApi.BookCatalog.Value value, final long bookId) {
        boolean wholeBookPurchased = false;
        List<Chapter> result  = null;
        final ServerApi.BookCatalog.Value catalog = value;
        // The order record for this book and the current uid; it can be null, and then nothing
        // counts as purchased except free chapters.
        BookOrderRecord orderRecord = OrderRecordRepository.getInstance().loadRecordBlock(bookId, authorityManager.getUid());

        // Book detail, from memory then storage only; its presence is all that is checked here,
        // and isBookFree reads it again.
        ServerApi.BookDetail.Value catalogCache = getCachedContent(ContentType.BOOK_DETAIL, bookId);
        if (catalogCache == null) {
            catalogCache = getStoreContent(ContentType.BOOK_DETAIL, bookId);
        }

        // Without a book detail the conversion is skipped entirely and null comes back, even
        // though the catalog is at hand.
        if (catalogCache != null) {
            if (orderRecord != null && orderRecord.isPurchased()) {

                /* 无单独章节记录视为整本已购；否则已购章节加上免费章节需覆盖全部章节 */
                int count = 0;
                // Example: total 100, free 10, 85 owned chapters and 5 zero-price chapters with
                // index above 10 give 85 + 10 + 5 = 100 ≥ 100, so the whole book counts as
                // purchased.
                if (orderRecord.getOwnChapters() != null && !orderRecord.getOwnChapters().isEmpty()) {
                    for (ServerApi.BookCatalog.Chapter chapter : catalog.catalogs) {
                           // Zero-price chapters beyond the free range are counted separately
                           // because they are in neither the owned list nor catalog.free.
                           if (chapter.price == 0 && chapter.idx > catalog.free) {
                               count++;
                           }
                    }
                    wholeBookPurchased = (orderRecord.getOwnChapters().size() + catalog.free + count >= catalog.total);
                } else {
                    wholeBookPurchased = true;
                }
            }
            // Marks whether the book is free for everyone; this clears needPay but does not set
            // purchased.
            boolean bookFree = isBookFree(bookId);

            final Set<Long> ownedChapterIds = new HashSet<>();
            // The owned set is only filled when the whole book is not purchased; when it is,
            // purchased and needPay never look at the set.
            if (!wholeBookPurchased && orderRecord != null
                    && orderRecord.getOwnChapters() != null
                    && !orderRecord.getOwnChapters().isEmpty()) {
                ownedChapterIds.addAll(orderRecord.getOwnChapters());
            }

            // Final copies so the anonymous Function below can capture them.
            final boolean  finalWholeBookPurchased = wholeBookPurchased;
            final boolean finalBookFree = bookFree;
            // Any stored ChapterContent row for a chapter id counts as downloaded; the map gives
            // each chapter a constant-time lookup.
            List<ChapterContent> contents = ChapterContent.loadByBookId(bookId);

            final Map<Long, ChapterContent> chapterContentMap = new HashMap<>();
            for (ChapterContent content : contents) {
                chapterContentMap.put(content.chapterId, content);
            }

            // Guava's Lists.transform returns a lazy view, so convertChapter runs again on every
            // get or iteration. It creates a new Chapter each time, so setDownloadState on a
            // returned Chapter is not kept, and isBookFreeLimit runs again for every chapter on
            // every access.
            result = Lists.transform(catalog.catalogs, new Function<ServerApi.BookCatalog.Chapter, Chapter>() {
                @Override
                public Chapter apply(ServerApi.BookCatalog.Chapter value) {
                    return convertChapter(value);
                }

                public Chapter convertChapter(ServerApi.BookCatalog.Chapter chapter) {
                    Chapter result = new Chapter();
                    result.id = chapter.id;
                    result.bookId = chapter.bid;
                    result.index = chapter.idx;
                    result.name = chapter.name;
                    result.price = chapter.price;
                    result.cpBookId = chapter.cbid;
                    result.cpChapterId = chapter.cid;
                    result.freeChapter = catalog.free;
                    // Example with free = 10: index 8 at price 5 is free, index 12 at price 0 is
                    // free, and index 12 at price 5 is not.
                    result.free = chapter.price == 0 || chapter.idx <= catalog.free;
                    result.wordCount = chapter.wordTotal;
                    result.volumn = chapter.volumn;
                    // Example with free = 10: index 12, price 5, not owned, whole book not bought
                    // and book not free gives needPay true. Any one of price 0, owned, whole book,
                    // book free or index ≤ 10 makes it false.
                    result.needPay = chapter.price != 0
                            && (!finalWholeBookPurchased && !ownedChapterIds.contains(chapter.id))
                            && !finalBookFree
                            && chapter.idx > catalog.free;
                    // Unlike needPay, this ignores whether the book is free: a chapter priced
                    // above 0 in a free book that was not bought is neither purchased nor needPay.
                    result.purchased = chapter.price == 0 || finalWholeBookPurchased
                            || ownedChapterIds.contains(chapter.id)
                            || chapter.idx <= catalog.free;
                    // The same for every chapter of the book, but worked out again for each one.
                    result.freeLimit = isBookFreeLimit(bookId);
                    ChapterContent chapterContent = chapterContentMap.get(chapter.id);
                    // Only FINISHED or NONE is set here, based on whether a ChapterContent row
                    // exists.
                    result.downloadState = (chapterContent != null ? DownloadState.FINISHED : DownloadState.NONE);

                    return result;
                }
            });
        }

        return result;
    }

    /**
     * 得到章节
     */
    public Chapter getChapter(long bookId, long chapterId) {
        // Builds the whole catalog through getBookCatalog, which can hit storage or the network,
        // then scans it in order. On a mismatch the result is reset to null, so a missing id gives
        // null and not the last chapter.
        Chapter result = null;
        List<Chapter> catalog = getBookCatalog(bookId);
        if (catalog != null) {
            for (Chapter chapter : catalog) {
                result = chapter;
                if (chapter.getId() == chapterId) {
                    break;
                } else{
                    result = null;
                }
            }
        }
        return result;
    }

   /**
    * True when the detail has freeType 1 or a current total price of 0. Otherwise it is true only
    * for freeType 3 while the current time divided by 1000 lies strictly between limitTimeBegin
    * and limitTimeEnd.
    */
   public boolean isBookFree(long bookId) {
       ServerApi.BookDetail.Value bookDetail = getCachedContent(BookContentManager.ContentType.BOOK_DETAIL, bookId);
       if (bookDetail == null) {
           bookDetail = getStoreContent(BookContentManager.ContentType.BOOK_DETAIL, bookId);
       }

       // With no book detail these defaults stand: price -1 and freeType 0 fail every test, so the
       // book is treated as not free.
       int currentTotalPrice = -1;
       int limitTimeBegin = 0;
       int limitTimeEnd = 0;
       int freeType = 0;

       // Example: freeType 3, begin 1000, end 2000 and a current time of 1500000 (1500 after
       // dividing by 1000) gives true; a current time of 2500000 gives false.
       if (bookDetail != null) {
           currentTotalPrice = bookDetail.currentTotalPrice;
           freeType = bookDetail.freeType;
           limitTimeEnd = bookDetail.limitTimeEnd;
           limitTimeBegin = bookDetail.limitTimeBegin;
       }
       // 1-免费 3-限时免费
       return !(freeType == 1 || currentTotalPrice == 0)
               ? freeType == 3 && limitTimeEnd > EBookUtils.getCurrentTime(Abase.getContext()) / 1000
               && limitTimeBegin < EBookUtils.getCurrentTime(Abase.getContext()) / 1000 : true;
   }

    /**
     * 判断免费书籍是否还在免费时间限制之内
     */
    public boolean isBookFreeLimit(long bookId) {
        // Only the time-limited case of isBookFree: a book with freeType 1 or price 0 gives false
        // here.
        ServerApi.BookDetail.Value bookDetail = getCachedContent(BookContentManager.ContentType.BOOK_DETAIL, bookId);
        if (bookDetail == null) {
            bookDetail = getStoreContent(BookContentManager.ContentType.BOOK_DETAIL, bookId);
        }
        int limitTimeBegin = 0;
        int limitTimeEnd = 0;
        int freeType = 0;

        if (bookDetail != null) {
            freeType = bookDetail.freeType;
            limitTimeEnd = bookDetail.limitTimeEnd;
            limitTimeBegin = bookDetail.limitTimeBegin;
        }
        // Both bounds are strict, so a current value equal to limitTimeBegin or limitTimeEnd is
        // outside the window. A missing detail leaves freeType 0 and gives false.
        return freeType == 3 &&  limitTimeEnd > EBookUtils.getCurrentTime(Abase.getContext()) / 1000
                && limitTimeBegin < EBookUtils.getCurrentTime(Abase.getContext()) / 1000;
    }

    /**
     * The unchecked cast means asking for the wrong T only fails with a ClassCastException where
     * the caller assigns the result.
     */
    public <T> T getCachedContent(ContentType type, long id) {
        CacheDelegate delegate = cacheDelegates.get(type, id);
        return delegate == null ? null : (T) delegate.getValue();
    }

    /**
     * Memory first, then storage. A value read from storage is put into memory with cacheContent,
     * so later calls skip decrypting and parsing.
     */
    public <T> T getContent(ContentType type, long id) {
        CacheDelegate delegate = cacheDelegates.get(type, id);
        Object result;
        if (delegate != null) {
            result = delegate.getValue();
        } else {
            // Storage is read on the calling thread; the type's label is the record key.
            ContentRecord record = ContentRecord.load(type.toString(), id);
            if (record == null) {
                result = null;
            } else {
                try {
                    ContentSerializer serializer = configurations.get(type).getContentSerializer();
                    result = serializer.deserialize(record);
                    // The new delegate starts unsaved, so a later storeCachedContent writes it
                    // back to storage again.
                    cacheContent(type, id, result);
                } catch (Exception e) {
                    Log.d(TAG, "deserialize error: " + e);
                    result = null;
                }
            }
        }

        return (T) result;
    }

    /**
     * Unlike getContent, this never touches memory, neither reading nor filling it.
     */
    public <T> T getStoreContent(ContentType type, long id) {
        ContentRecord record = ContentRecord.load(type.toString(), id);
        Object result;
        if (record == null) {
            result = null;
        } else {
            try {
                ContentSerializer serializer = configurations.get(type).getContentSerializer();
                result = serializer.deserialize(record);
            } catch (Exception e) {
                Log.d(TAG, "deserialize error: " + e);
                result = null;
            }
        }
        return (T) result;
    }

    /**
     * Runs the type's loader on the calling thread and caches a non-null result in memory. A null
     * result leaves any earlier memory entry as it was, and any exception, including a type
     * without a loader, gives null.
     */
    public <T> T pullContent(ContentType type, long id) {
        ContentLoader<T> loader = configurations.get(type).getContentLoader();
        T result;
        try {
            result = loader.load(id);
            cacheContent(type, id, result);
        } catch (Exception e) {
            Log.d(TAG, "pull content error: " + e);
            result = null;
        }
        return result;
    }

    /**
     * Wraps the value in a delegate whose save writes it to storage on demand; nothing is written
     * here.
     */
    public <T> void cacheContent(final ContentType type, final long id, T value) {
        if (value == null) {
            // Null is ignored so that a failed load never replaces a good cached value.
            return;
        }
        CacheDelegate<T> delegate = new CacheDelegate<T>(value, false) {

            // Set when the value is cached, so the stored record carries the caching time, not the
            // time it was saved.
            private long timestamp = System.currentTimeMillis();

            @Override
            public void save() {
                try {
                    ContentSerializer<T> serializer = configurations.get(type).getContentSerializer();
                    // 检查内容是否过长
                    String stringForSerialize = serializer.serialize(value);
                    int byteCount = stringForSerialize.getBytes().length;
                    // 2097152 is 2 × 1024 × 1024 bytes, counted in the platform default charset.
                    // Larger content is logged and not stored, but the memory copy stays.
                    if (byteCount < 2097152) {
                        ContentRecord.save(type.toString(), id, timestamp, stringForSerialize);
                    } else {
                        LogUtils.e("cacheContent() : content size too large! id: " + id + " type: " + type.toString() + " byteCount: " + byteCount);
                    }
                } catch (Exception e) {
                    // Serializer or storage errors are logged and swallowed, so callers of
                    // storeCachedContent are not told of them.
                    Log.d(TAG, "save cache error: " + e);
                }
            }
        };
        // Replaces any earlier delegate for the same type and id, dropping its value.
        cacheDelegates.put(type, id, delegate);
    }

    /**
     * True means a delegate existed and saveOnce was called; it says nothing about whether the
     * write succeeded or was skipped for size.
     */
    public boolean storeCachedContent(ContentType type, long id) {
        CacheDelegate delegate = cacheDelegates.get(type, id);
        boolean result;
        if (delegate != null) {
            delegate.saveOnce();
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public void clearCachedContent(ContentType type, long id) {
        // Memory only; a stored record stays and getContent will read it back.
        cacheDelegates.remove(type, id);
    }

    /**
     * Removes the memory entry at once and deletes the stored record on an AsyncTask background
     * thread. A getStoreContent call made right after may still find the record until that task
     * has run.
     */
    public void deleteStoredCotnent(final ContentType type, final long id) {
        cacheDelegates.remove(type, id);
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                ContentRecord record = ContentRecord.load(type.toString(), id);
                if (record != null) {
                    record.delete();
                }
                return null;
            }
        }.execute();
    }

    public void clearCachedContents(final ContentType type) {
        // Guava's row view is live, so clearing it removes every cell of this type from the table;
        // storage is left alone.
        cacheDelegates.row(type).clear();
    }

    public void clearCachedContents() {
        // Only these three types are dropped; other cached types stay in memory.
        clearCachedContents(ContentType.BOOK_DETAIL);
        clearCachedContents(ContentType.ORDER_INFO);
        clearCachedContents(ContentType.PURCHASED_BOOK_IDS);
    }

    public void deleteStoredContents(final ContentType type) {
        // Storage only; memory delegates of this type stay, and a later storeCachedContent can
        // write them back.
        ContentRecord.deleteContents(type.toString());
    }

    /**
     * Content kinds handled by this class; toString returns the label, and the label is the key
     * under which records are stored.
     */
    public enum ContentType {

        CATALOG("CATALOG"),
        BOOK_DETAIL("BOOK_DETAIL"),
        BOOK_DETAIL_COMPACT("BOOK_DETAIL_COMPACT"),
        ORDER_INFO("ORDER_INFO"),
        PURCHASED_BOOK_IDS("PURCHASED_BOOK_IDS"),
        ATTENDED_AUTHOR_IDS("ATTENDED_AUTHOR_IDS"),
        ATTENDED_COLUMN_IDS("ATTENDED_COLUMN_IDS"),
        COLLECTED_BOOK_IDS("COLLECTED_BOOK_IDS"),
        COLLECTED_BOOK_LIST_IDS("COLLECTED_BOOK_LIST_IDS"),
        /**
         * This label differs from the constant's name; storage uses the label, so changing it
         * would make existing records of this type unreachable.
         */
        COLLECTED_BOOK_LIST("COLLECT_BOOK_LIST"),
        USER_WHOLE_PURCHASED_BOOK_IDS("USER_WHOLE_PURCHASED_BOOK_IDS");

        private String label;

        ContentType(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * One per content type; the manager asks it for a new loader or serializer each time it needs
     * one.
     */
    public interface ContentConfiguration<T> {
        ContentType getContentType();
        ContentLoader<T> getContentLoader();
        ContentSerializer<T> getContentSerializer();
    }

    /**
     * Returns null when there is nothing; pullContent catches any exception it throws and turns it
     * into null.
     */
    public interface ContentLoader<T> {
        T load(long id);
    }

    /**
     * serialize and deserialize must be inverses over the same key and JSON format, since storage
     * holds only the serialized string.
     */
    public interface ContentSerializer<T> {
        String serialize(T value);
        T deserialize(ContentRecord record);
    }

    /**
     * A catalog chapter as built by deserializeCatalog, with the user's purchase and download
     * state attached.
     */
    public static class Chapter {
        private long id;
        private long bookId;
        private int index;
        private String name;
        private int price;
        private boolean free;
        private boolean freeLimit;
        /**
         * Set when the chapter has a price and is neither covered by a purchase, nor in a free
         * book, nor within the free range.
         */
        private boolean needPay;
        /**
         * Covers zero-price chapters, the free range, a whole-book purchase and owned chapter ids;
         * it ignores whether the book is free.
         */
        private boolean purchased;
        private DownloadState downloadState;
        private String cpBookId;
        private String cpChapterId;
        private long wordCount;
        /**
         * The catalog's free count, the same for every chapter of a book.
         */
        private int freeChapter;
        private String volumn;

        public long getId() {
            return id;
        }

        public long getBookId() {
            return bookId;
        }

        public int getIndex() {
            return index;
        }

        public String getName() {
            return name;
        }

        public int getPrice() {
            return price;
        }

        public boolean isFree() {
            return free;
        }

        public boolean isNeedPay() {
            return needPay;
        }

        public boolean isFreeLimit() {
            return freeLimit;
        }

        public boolean isPurchased() {
            return purchased;
        }

        public boolean isDownloaded() {
            // Any state other than FINISHED, including null, counts as not downloaded.
            return downloadState == DownloadState.FINISHED;
        }

        public void setDownloadState(DownloadState state) {
            downloadState = state;
        }

        public String getCpBookId() {
            return cpBookId;
        }

        public String getCpChapterId() {
            return cpChapterId;
        }

        public long getWordCount() {
            return wordCount;
        }

        public String getVolumn() {
            return volumn;
        }

        public DownloadState getDownloadState() {
            return downloadState;
        }

        @Override
        public boolean equals(Object o) {

            if (this == o) {
                return true;
            }

            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            Chapter other = (Chapter) o;

            // The primitive fields are boxed for Objects.equal; that compares them by value.
            return Objects.equal(bookId, other.bookId) && Objects.equal(id, other.id)
                    && Objects.equal(cpBookId, other.cpBookId)
                    && Objects.equal(cpChapterId, other.cpChapterId)
                    && Objects.equal(wordCount, other.wordCount);
        }

        @Override
        public int hashCode() {
            // Hashes the same five fields that equals compares, so equal chapters share a hash
            // code.
            return Objects.hashCode(bookId, id, cpBookId, cpChapterId, wordCount);
        }

        @Override
        public String toString() {
            // Debug text with only identity fields, name and download state; the price and
            // purchase flags do not show.
            return com.google.common.base.MoreObjects.toStringHelper(this)
                    .add("mBookId", bookId).add("mName", name)
                    .add("mDownloadState", downloadState)
                    .add("mChapterId", id)
                    .add("mCpBookId", cpBookId)
                    .add("mCpChapterId", cpChapterId)
                    .add("mWordCount", wordCount)
                    .toString();
        }

        public int getFreeChapter() {
            return freeChapter;
        }

        public void setFreeChapter(int freeChapter) {
            this.freeChapter = freeChapter;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setBookId(long bookId) {
            this.bookId = bookId;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public void setFree(boolean free) {
            this.free = free;
        }

        public void setNeedPay(boolean needPay) {
            this.needPay = needPay;
        }

        public void setFreeLimit(boolean freeLimit) {
            this.freeLimit = freeLimit;
        }

        public void setPurchased(boolean purchased) {
            this.purchased = purchased;
        }

        public void setCpBookId(String cpBookId) {
            this.cpBookId = cpBookId;
        }

        public void setCpChapterId(String cpChapterId) {
            this.cpChapterId = cpChapterId;
        }

        public void setWordCount(long wordCount) {
            this.wordCount = wordCount;
        }

        public void setVolumn(String volumn) {
            this.volumn = volumn;
        }
    }

    /**
     * A memory cache cell: the value, plus a saved flag that saveOnce checks before calling save.
     */
    static abstract class CacheDelegate<T> {

        protected T value;
        /**
         * Set only through the constructor; cacheContent always passes false.
         */
        protected boolean saved;

        public CacheDelegate(T value, boolean saved) {
            this.value = value;
            this.saved = saved;
        }

        public T getValue() {
            return value;
        }

        /**
         * Calls save whenever saved is false.
         */
        public void saveOnce() {
            if (!saved) {
                save();
            }
        }

        /**
         * Writes the value to storage; the implementation in cacheContent checks size and logs any
         * errors itself.
         */
        public abstract void save();

    }
}
