/*
 * Loads a JSON data set from the given stream once, keeps its books by id, and answers each
 * request path registered in register with a handler computed from that data set plus in-memory
 * per-user maps: shelf, bought chapters and books, coins, bills, sign-in days, feedback threads,
 * uploads and cloud files. Handlers that need a user reject a uid of zero or less with a 401
 * ApiError, and a missing book, list or page gives a 4040 ApiError. Every paid read goes through
 * charge, which takes coins only when the balance covers the price and then records the chapters
 * or whole book that canRead later checks before content is served. Daily limits are counted under
 * keys holding the day number, the epoch milliseconds divided by 86,400,000, so the counts start
 * again at each UTC midnight. Most methods that touch the shared maps are synchronized on the
 * store.
 */
package stubs.zxserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.zxserver.ZxServer.ApiError;
import stubs.zxserver.ZxServer.Request;
import stubs.zxserver.ZxServer.Route;

/**
 * Part of the zx server stand-in: the data set (books, chapters, booklists, pages, categories,
 * ranks, ad slots) and the per-user state (shelf, purchases, coins, feedback), with the answer of
 * every endpoint computed from them.
 */
public final class ZxStore {
    private final JsonObject data;
    private final Map<Long, JsonObject> books = new LinkedHashMap<>();
    private final Map<Long, Map<Long, JsonObject>> shelves = new HashMap<>();
    private final Map<Long, Set<Long>> boughtChapters = new HashMap<>();
    private final Map<Long, Set<Long>> boughtBooks = new HashMap<>();
    /** When each chapter was bought, by "uid/chapterId". */
    private final Map<String, Long> boughtAt = new HashMap<>();
    private final Map<Long, Long> coins = new HashMap<>();
    private final List<JsonObject> feedbacks = new ArrayList<>();

    ZxStore(InputStream in) {
        data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("books")) {
            books.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
        }
    }

    /** How many books the user's shelf on the server holds. */
    public synchronized int shelfSize(long uid) {
        return shelf(uid).size();
    }

    /** The folder of a book on the user's shelf on the server; null when it has none. */
    public synchronized String shelfFolder(long uid, long bookId) {
        JsonObject record = shelf(uid).get(bookId);
        return record == null || !record.has("folderName") || record.get("folderName").isJsonNull()
                ? null : record.get("folderName").getAsString();
    }

    /** Gives a user coins, as a paid recharge would (a line of the user's recharge bill); only tests call it. */
    public synchronized void addCoins(long uid, long amount) {
        coins.put(uid, balance(uid) + amount);
        recharged.computeIfAbsent(uid, k -> new ArrayList<>()).add(0, bill("充值", amount, System.currentTimeMillis()));
    }

    void register(Map<String, Route> r) {
        r.put("/system/catalog/list", q -> catalog(book(q), 0, Integer.MAX_VALUE));
        r.put("/system/catalog/listInc", q -> catalog(book(q), q.getLong("curChapterId", 0), Integer.MAX_VALUE));
        r.put("/system/catalog/partialList", q -> catalog(book(q), 0, q.getInt("limit", 20)));
        r.put("/user/content-url/list", this::contentUrls);
        r.put("/content/", this::content);
        r.put("/system/book/detail", q -> detail(book(q)));
        r.put("/system/booklist/list", q -> page(q, booklist(q.getLong("booklistId", 0))));
        r.put("/system/taskFreelist/list", q -> page(q, filter("payType", "free")));
        r.put("/system/discountlist/list", q -> page(q, filter("discountType", "limited_discount")));
        r.put("/system/books/same-author", q -> page(q, sameAuthor(book(q))));
        r.put("/system/recommend/recharge/booklist", q -> items(sorted("readingCount", 3)));
        r.put("/user/books/guest-you-like", q -> page(q, sameCategory(book(q))));
        r.put("/system/search/keyword", q -> page(q, search(q.get("keyword"))));
        r.put("/system/search/v2/keyword", this::searchV2);
        r.put("/system/search/hotword", this::hotwords);
        r.put("/system/search/v2/suggest", this::suggest);
        r.put("/system/homepage/list", q -> pages(q.getLong("pageId", 1), "homepage"));
        r.put("/system/freepage/list", q -> pages(q.getLong("pageId", 2), "freepage"));
        r.put("/system/page/list", q -> pages(q.getLong("pageId", 0), q.get("pageType")));
        r.put("/img/", ZxStore::image);
        r.put("/system/bookstore/tabs", this::storeTabs);
        r.put("/system/bookstore/category", this::storeCategories);
        r.put("/system/bookstore/rank", this::storeRanks);
        r.put("/system/bookstore/condition", this::conditionQuery);
        r.put("/system/bookstore/category/second", this::categoryFilters);
        r.put("/system/floatWindow/get", q -> floatWidget());
        r.put("/system/booklist/recommend/list", q -> items(sorted("score", 4)));
        r.put("/user/bookshelf/feature", this::shelfFeature);
        r.put("/user/bookshelf/add-or-update", this::shelfAdd);
        r.put("/user/bookshelf/del", this::shelfDel);
        r.put("/user/bookshelf/list", q -> new ArrayList<>(shelf(user(q)).values()));
        r.put("/system/purchaseText/get", q -> data.get("purchaseText"));
        r.put("/user/purchase-record/get", q -> purchaseInfo(user(q), book(q)));
        r.put("/user/purchase", this::purchase);
        r.put("/user/purchased-book/list", q -> page(q, purchasedBooks(user(q))));
        r.put("/user/purchaseOrderByBook/list", q -> purchaseOrders(user(q), book(q)));
        r.put("/user/credits/get", q -> credits(user(q)));
        r.put("/user/signin/status", this::signinStatus);
        r.put("/user/feedback/add", this::feedbackAdd);
        r.put("/user/feedback/list", q -> feedbackList(user(q)));
        r.put("/user/stat/reading", q -> "ok");
        r.put("/system/update/check", q -> null); // the update service: no newer version
        r.put("/oauth/guest", this::guestLogin);
        r.put("/oauth/refresh", this::refresh);
        r.put("/oauth/phone/code", this::phoneCode);
        r.put("/oauth/phone", q -> phoneLogin(q, false));
        r.put("/oauth/switch", q -> phoneLogin(q, true));
        r.put("/oauth/bind", this::bind);
        r.put("/user/guest/bind-award", this::bindAward);
        r.put("/user/info", this::userInfo);
        r.put("/user/withdrawal/info", q -> withdrawal(user(q)));
        r.put("/user/credits/detail", this::creditsDetail);
        r.put("/user/recharge/plan", q -> data.get("rechargePlan"));
        r.put("/user/recharge/pay-type", q -> data.get("payTypes"));
        r.put("/user/recharge/order", this::rechargeOrder);
        r.put("/user/bill/consume", q -> page(q, bills(user(q))));
        r.put("/user/bill/expire", q -> expiredBills(user(q)));
        r.put("/user/bill/recharge", q -> recharges(user(q)));
        r.put("/user/coupon/count", q -> couponCount(user(q)));
        r.put("/user/nickname/update", q -> updateProfile(q, "nickname"));
        r.put("/user/avatar/update", q -> updateProfile(q, "icon"));
        r.put("/system/config/get", this::config);
        r.put("/system/window/list", this::windows);
        r.put("/reader/exit/redeem", q -> exitOffers());
        r.put("/user/freeRead/window", q -> data.get("freeReadWindow"));
        r.put("/user/ad-award/read-free-time", q -> adAward(user(q)));
        r.put("/user/ad-award/read-free-time/receive", q -> receiveAdAward(user(q)));
        r.put("/user/purchase/order/get", q -> orderWelfare(user(q)));
        r.put("/user/purchase/getUserExclusiveWelfare", q -> exclusiveWelfare(user(q)));
        r.put("/user/favourablePurchase", q -> welfarePurchase(q, "exclusiveWelfareId", "specialPackages"));
        r.put("/user/redeemPurchase", q -> welfarePurchase(q, "rechargePackageId", "specialPackages"));
        r.put("/user/purchase/coupon", q -> welfarePurchase(q, "couponId", "coupons"));
        r.put("/system/uploadImg.do", this::uploadImage);
        r.put("/uploads/", this::uploaded);
        r.put("/user/feedback/detail/add", this::feedbackMessage);
        r.put("/user/feedback/detail/get", this::feedbackDetail);
        r.put("/user/chapter/feedback/add", this::chapterFeedback);
        r.put("/user/localBooks/list", q -> new ArrayList<>(cloudBooks(user(q)).values()));
        r.put("/user/localBooks/add", this::cloudAdd);
        r.put("/user/localBooks/add-or-update", this::cloudPosition);
        r.put("/user/localBooks/del", this::cloudDel);
        r.put("/user/localBooks/download-url", q -> "/files/" + user(q) + "/" + cloudBook(q).get("bookKey").getAsString());
        r.put("/files/", this::cloudFile);
        r.put("/system/ad/api/get", q -> noAd());
        r.put("/system/ad/config", q -> adSlots(q.get("positionCode")));
        r.put("/ad/strategy", q -> data.getAsJsonArray("adStrategies"));
        r.put("/reward/video/config", q -> rewardVideoValues(q.get("type")));
        r.put("/reward/video/coin/config", q -> rewardVideo(q.get("type")));
        r.put("/reward/video/status", q -> rewardVideoStatus(user(q), q.get("type")));
        r.put("/reward/video/receive", q -> receiveRewardVideo(user(q), q.get("type")));
        r.put("/reward/video/free_feed", q -> freeFeed(user(q)));
        r.put("/reward/video/free_feed/add", q -> addFreeFeed(user(q)));
        r.put("/task/read/award", q -> readAward(user(q), "readAward"));
        r.put("/task/read/free_award", q -> readAward(user(q), "freeReadAward"));
        r.put("/task/read/free_award/receive", q -> receiveReadAward(user(q), "freeReadAward", q.getInt("campaignId", 0),
                q.getInt("taskId", 0), q.getLong("costMinutes", 0)));
    }

    // ---- books ----

    private JsonObject book(Request q) {
        JsonObject book = books.get(q.getLong("bookId", 0));
        if (book == null) {
            throw new ApiError(4040, "book not found");
        }
        return book;
    }

    private static long id(JsonObject o) {
        return o.get("id").getAsLong();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static List<JsonObject> chapters(JsonObject book) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : book.getAsJsonArray("chapters")) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static int wordCount(JsonObject book) {
        int count = 0;
        for (JsonObject chapter : chapters(book)) {
            count += chapter.get("text").getAsString().replace("\n", "").length();
        }
        return count;
    }

    /** A chapter's price after the book's discount: limited_free reads free, discountRate is a percentage. */
    private static long chapterPrice(JsonObject book, JsonObject chapter) {
        long price = chapter.get("price").getAsLong();
        if ("free".equals(str(book, "payType")) || "limited_free".equals(str(book, "discountType"))) {
            return 0;
        }
        if ("limited_discount".equals(str(book, "discountType"))) {
            price = price * book.get("discountRate").getAsLong() / 100;
        }
        return price;
    }

    private JsonObject item(JsonObject book) {
        JsonObject item = new JsonObject();
        item.addProperty("id", id(book));
        item.addProperty("bookId", id(book));
        item.addProperty("name", str(book, "name"));
        item.addProperty("author", str(book, "author"));
        item.addProperty("coverUrl", "");
        item.addProperty("shortDesc", str(book, "shortDesc"));
        item.addProperty("desc", str(book, "introduction"));
        item.addProperty("customDesc", str(book, "shortDesc"));
        item.addProperty("category", str(book, "category"));
        JsonArray tags = new JsonArray();
        for (String tag : str(book, "tags").split(",")) {
            tags.add(tag);
        }
        item.add("tags", tags);
        item.addProperty("endStatus", String.valueOf(book.get("endStatus").getAsInt()));
        item.addProperty("readingCount", String.valueOf(book.get("readingCount").getAsLong()));
        item.addProperty("wordCount", wordCount(book));
        item.addProperty("linkUrl", "lanrera://packageName/bookdetail?bookId=" + id(book));
        return item;
    }

    private List<JsonObject> items(List<JsonObject> list) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject book : list) {
            items.add(item(book));
        }
        return items;
    }

    private static List<JsonObject> page(Request q, List<JsonObject> list) {
        int start = Math.max(0, q.getInt("start", 0));
        int size = q.getInt("size", 20);
        return new ArrayList<>(list.subList(Math.min(start, list.size()), Math.min(list.size(), start + Math.max(0, size))));
    }

    private List<JsonObject> booklist(long listId) {
        for (JsonElement e : data.getAsJsonArray("booklists")) {
            JsonObject list = e.getAsJsonObject();
            if (id(list) == listId) {
                List<JsonObject> result = new ArrayList<>();
                for (JsonElement bookId : list.getAsJsonArray("bookIds")) {
                    result.add(books.get(bookId.getAsLong()));
                }
                return items(result);
            }
        }
        throw new ApiError(4040, "booklist not found");
    }

    private List<JsonObject> filter(String key, String value) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject book : books.values()) {
            if (value.equals(str(book, key))) {
                result.add(book);
            }
        }
        return items(result);
    }

    private List<JsonObject> sameAuthor(JsonObject of) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject book : books.values()) {
            if (book != of && str(of, "author").equals(str(book, "author"))) {
                result.add(book);
            }
        }
        return items(result);
    }

    private List<JsonObject> sameCategory(JsonObject of) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject book : books.values()) {
            if (book != of && str(of, "channel").equals(str(book, "channel"))) {
                result.add(book);
            }
        }
        return items(result);
    }

    private List<JsonObject> sorted(String key, int limit) {
        List<JsonObject> list = new ArrayList<>(books.values());
        Collections.sort(list, Comparator.comparingDouble((JsonObject b) -> b.get(key).getAsDouble()).reversed());
        return list.subList(0, Math.min(limit, list.size()));
    }

    private Object catalog(JsonObject book, long afterChapterId, int limit) {
        List<JsonObject> chapters = new ArrayList<>();
        boolean after = afterChapterId <= 0;
        int index = 0;
        for (JsonObject chapter : chapters(book)) {
            index++;
            if (after && chapters.size() < limit) {
                JsonObject c = new JsonObject();
                c.addProperty("id", id(chapter));
                c.addProperty("bookId", id(book));
                c.addProperty("name", str(chapter, "name"));
                c.addProperty("price", chapterPrice(book, chapter));
                c.addProperty("inBookIdx", index);
                chapters.add(c);
            }
            after |= id(chapter) == afterChapterId;
        }
        JsonObject catalog = new JsonObject();
        catalog.add("book", detail(book));
        JsonArray array = new JsonArray();
        chapters.forEach(array::add);
        catalog.add("chapters", array);
        JsonObject volume = new JsonObject();
        volume.addProperty("name", str(book, "name"));
        volume.add("chapters", array);
        JsonArray volumes = new JsonArray();
        volumes.add(volume);
        catalog.add("volumes", volumes);
        return catalog;
    }

    private JsonObject detail(JsonObject book) {
        JsonObject d = item(book);
        List<JsonObject> chapters = chapters(book);
        JsonObject last = chapters.get(chapters.size() - 1);
        long total = 0;
        for (JsonObject chapter : chapters) {
            total += chapterPrice(book, chapter);
        }
        if ("by_book".equals(str(book, "payType"))) {
            total = book.get("bookPrice").getAsLong();
        }
        long origin = 0;
        for (JsonObject chapter : chapters) {
            origin += chapter.get("price").getAsLong();
        }
        d.addProperty("introduction", str(book, "introduction"));
        d.addProperty("readingCount", book.get("readingCount").getAsLong());
        d.addProperty("lastUpdateTime", book.get("lastUpdateTime").getAsLong());
        d.addProperty("latestChapterTitle", str(last, "name"));
        d.addProperty("lastChapterInBookIdx", chapters.size());
        d.addProperty("endStatus", book.get("endStatus").getAsInt());
        d.addProperty("payType", str(book, "payType"));
        d.addProperty("discountType", str(book, "discountType"));
        d.addProperty("discountRate", book.has("discountRate") ? book.get("discountRate").getAsInt() : 100);
        d.addProperty("totalPrice", total);
        d.addProperty("originPriceString", origin + "书币");
        d.addProperty("discountPriceString", total + "书币");
        d.addProperty("buyDisabled", false);
        d.addProperty("taskLimitFree", false);
        d.addProperty("bookType", "limited_free".equals(str(book, "discountType")) ? 2 : 0);
        d.addProperty("mediaType", "TEXT");
        // every book of the data set is on sale ("up"); the detail page marks the others as taken down
        d.addProperty("shelfStatus", "up");
        return d;
    }

    private boolean canRead(long uid, JsonObject book, JsonObject chapter) {
        Set<Long> chaptersBought = boughtChapters.get(uid);
        Set<Long> booksBought = boughtBooks.get(uid);
        boolean byBook = "by_book".equals(str(book, "payType")) && chapter.get("price").getAsLong() > 0;
        return chapterPrice(book, chapter) == 0 && !byBook
                || chaptersBought != null && chaptersBought.contains(id(chapter))
                || booksBought != null && booksBought.contains(id(book));
    }

    private Object contentUrls(Request q) {
        JsonObject book = book(q);
        Set<Long> wanted = new HashSet<>();
        String ids = q.get("chapterIds");
        if (ids != null) {
            for (String id : ids.split(",")) {
                if (!id.trim().isEmpty()) {
                    wanted.add(Long.parseLong(id.trim()));
                }
            }
        }
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject chapter : chapters(book)) {
            if (wanted.contains(id(chapter))) {
                JsonObject url = new JsonObject();
                boolean needBuy = !canRead(q.uid, book, chapter);
                url.addProperty("chapterId", id(chapter));
                url.addProperty("needBuy", needBuy);
                url.addProperty("url", needBuy ? "" : "/content/" + id(book) + "/" + id(chapter));
                url.addProperty("previewUrl", "/content/" + id(book) + "/" + id(chapter) + "?preview=1");
                result.add(url);
            }
        }
        return result;
    }

    private Object content(Request q) {
        String[] parts = q.path.split("/");
        if (parts.length != 4) {
            throw new ApiError(404, "no such content");
        }
        JsonObject book = books.get(Long.parseLong(parts[2]));
        if (book != null) {
            for (JsonObject chapter : chapters(book)) {
                if (id(chapter) == Long.parseLong(parts[3])) {
                    String text = str(chapter, "text"); // the reader sets the chapter name above it itself
                    if (q.get("preview") != null) {
                        text = text.substring(0, Math.min(60, text.length() / 2)); // never the whole chapter
                    } else if (!canRead(q.uid, book, chapter)) {
                        throw new ApiError(4500, "chapter needs purchase");
                    }
                    return text.getBytes(StandardCharsets.UTF_8);
                }
            }
        }
        throw new ApiError(404, "no such content");
    }

    // ---- search ----

    private List<JsonObject> search(String keyword) {
        List<JsonObject> result = new ArrayList<>();
        if (keyword != null && !keyword.trim().isEmpty()) {
            for (JsonObject book : books.values()) {
                if (str(book, "name").contains(keyword.trim()) || str(book, "author").contains(keyword.trim())
                        || str(book, "tags").contains(keyword.trim())) {
                    result.add(book);
                }
            }
        }
        return items(result);
    }

    private Object searchV2(Request q) {
        List<JsonObject> all = search(q.get("keyword"));
        JsonObject bean = new JsonObject();
        bean.addProperty("total", all.size());
        JsonArray array = new JsonArray();
        page(q, all).forEach(array::add);
        bean.add("books", array);
        return bean;
    }

    private Object hotwords(Request q) {
        List<JsonObject> result = new ArrayList<>();
        JsonArray words = data.getAsJsonArray("hotwords");
        int size = Math.min(q.getInt("size", words.size()), words.size());
        int seq = Math.max(0, q.getInt("seq", 0));
        for (int i = 0; i < size; i++) {
            JsonObject word = new JsonObject();
            word.addProperty("keyword", words.get((seq * size + i) % words.size()).getAsString());
            word.addProperty("subtitle", search(word.get("keyword").getAsString()).size() + "本");
            result.add(word);
        }
        return result;
    }

    private Object suggest(Request q) {
        String word = q.get("word");
        List<JsonObject> result = new ArrayList<>();
        // an author the word matches once, then each book found
        Set<String> authors = new HashSet<>();
        for (JsonObject item : search(word)) {
            String author = item.get("author").getAsString();
            for (boolean byAuthor : author.contains(word.trim()) && authors.add(author) ? new boolean[]{true, false} : new boolean[]{false}) {
                JsonObject suggestion = new JsonObject();
                suggestion.addProperty("keyword", byAuthor ? author : item.get("name").getAsString());
                suggestion.addProperty("subtitle", byAuthor ? "作者" : author);
                suggestion.addProperty("type", byAuthor ? "author" : "book");
                suggestion.addProperty("bookId", item.get("bookId").getAsLong());
                result.add(suggestion);
            }
        }
        return result.subList(0, Math.min(result.size(), q.getInt("size", 10)));
    }

    // ---- pages and the store ----

    private List<JsonObject> pages(long pageId, String pageType) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("pages")) {
            JsonObject page = e.getAsJsonObject();
            if (pageId > 0 ? id(page) == pageId : str(page, "pageType").equals(pageType)) {
                JsonObject bean = new JsonObject();
                bean.addProperty("id", id(page));
                bean.addProperty("title", str(page, "title"));
                bean.addProperty("type", str(page, "pageType"));
                bean.add("channels", channels(null));
                JsonArray modules = new JsonArray();
                for (JsonElement m : page.getAsJsonArray("modules")) {
                    modules.add(module(m.getAsJsonObject()));
                }
                bean.add("modules", modules);
                result.add(bean);
            }
        }
        if (result.isEmpty()) {
            throw new ApiError(4040, "page not found");
        }
        return result;
    }

    private JsonObject module(JsonObject spec) {
        List<JsonObject> items;
        if (spec.has("banners")) {
            // a banner, an entry: its image (a colour each), its book or the link it opens
            items = new ArrayList<>();
            for (JsonElement e : spec.getAsJsonArray("banners")) {
                JsonObject banner = e.getAsJsonObject();
                JsonObject item = banner.has("bookId") ? item(books.get(banner.get("bookId").getAsLong())) : new JsonObject();
                if (banner.has("name")) {
                    item.addProperty("name", str(banner, "name"));
                    item.addProperty("linkUrl", "lanrera://packageName/" + str(banner, "link"));
                }
                item.addProperty("imgUrl", System.getProperty(ZxServer.HOST_PROPERTY) + "img/" + str(banner, "color").substring(1) + ".png");
                items.add(item);
            }
        } else if (spec.has("booklistId")) {
            items = booklist(spec.get("booklistId").getAsLong());
        } else if (spec.has("rank")) {
            items = items(sorted(rankSort(str(spec, "rank")), 10));
        } else if (spec.has("payType")) {
            items = filter("payType", str(spec, "payType"));
        } else {
            items = filter("discountType", str(spec, "discountType"));
        }
        JsonObject module = new JsonObject();
        for (String key : new String[]{"id", "title", "showType", "type", "canDownload", "btn"}) {
            module.add(key, spec.get(key));
        }
        // the books of a limited offer's module are marked with their offer
        for (JsonObject item : str(spec, "type").startsWith("limited_") ? items : new ArrayList<JsonObject>()) {
            JsonObject book = books.get(item.get("bookId").getAsLong());
            if (book.has("discountType")) {
                long rate = book.get("discountRate").getAsLong();
                item.addProperty("mark", rate == 0 ? "限免" : rate / 10 + "折");
            }
        }
        if (spec.has("endsInDays")) {
            // a limited offer ends that many days after the start of today
            java.time.ZonedDateTime today = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault());
            module.addProperty("endTime", today.plusDays(spec.get("endsInDays").getAsLong()).toInstant().toEpochMilli());
        }
        module.addProperty("showNum", items.size());
        module.addProperty("showMore", spec.has("booklistId"));
        module.addProperty("linkUrl", spec.has("booklistId") ? "lanrera://packageName/booklist?id=" + spec.get("booklistId") : "");
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        module.add("items", array);
        return module;
    }

    /** /img/RRGGBB.png: the data set's small image of that one colour (zxserver/img/). */
    private static Object image(Request q) {
        String name = q.path.substring("/img/".length());
        java.io.InputStream in = name.matches("[\\w.-]+") ? ZxStore.class.getResourceAsStream("/zxserver/img/" + name) : null;
        if (in == null) {
            throw new ApiError(404, "no such image");
        }
        try {
            return ZxServer.readAll(in);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private String rankSort(String type) {
        for (JsonElement e : data.getAsJsonArray("ranks")) {
            if (str(e.getAsJsonObject(), "type").equals(type)) {
                return str(e.getAsJsonObject(), "sort");
            }
        }
        throw new ApiError(4040, "rank not found");
    }

    private JsonArray channels(String picked) {
        JsonArray channels = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("channels")) {
            JsonObject channel = e.getAsJsonObject().deepCopy();
            String name = str(channel, "channelEnum");
            channel.addProperty("linkUrl", "/system/bookstore/category?channel=" + name);
            channel.addProperty("picked", picked == null ? channels.size() == 0 : name.equals(picked));
            channels.add(channel);
        }
        return channels;
    }

    private Object storeTabs(Request q) {
        JsonObject tab = new JsonObject();
        tab.addProperty("id", q.getLong("pageId", 0));
        tab.addProperty("title", "书库");
        tab.addProperty("type", "bookstore");
        tab.add("channels", channels(q.get("channel")));
        return Collections.singletonList(tab);
    }

    private List<JsonObject> ofChannel(String channel) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject book : books.values()) {
            if (channel == null || channel.equals(str(book, "channel"))) {
                result.add(book);
            }
        }
        return result;
    }

    private JsonArray sidebars(String channel, String pickedType) {
        JsonArray sidebars = new JsonArray();
        JsonObject all = new JsonObject();
        all.addProperty("name", "分类");
        all.addProperty("linkUrl", "/category?channel=" + channel);
        all.addProperty("picked", pickedType == null);
        sidebars.add(all);
        for (JsonElement e : data.getAsJsonArray("ranks")) {
            JsonObject rank = e.getAsJsonObject();
            JsonObject side = new JsonObject();
            side.addProperty("name", str(rank, "name"));
            side.addProperty("linkUrl", "/ranklist?channel=" + channel + "&type=" + str(rank, "type"));
            side.addProperty("picked", str(rank, "type").equals(pickedType));
            sidebars.add(side);
        }
        return sidebars;
    }

    private Object storeCategories(Request q) {
        String channel = q.get("channel") == null ? "male" : q.get("channel");
        JsonArray items = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject category = e.getAsJsonObject();
            if (channel.equals(str(category, "channel"))) {
                JsonObject item = new JsonObject();
                item.addProperty("id", id(category));
                item.addProperty("name", str(category, "name"));
                int count = 0;
                for (JsonObject book : books.values()) {
                    count += book.get("categoryId").getAsLong() == id(category) ? 1 : 0;
                }
                item.addProperty("desc", count + "本");
                item.addProperty("linkUrl", "lanrera://packageName/condition_query?categoryId=" + id(category) + "&title=" + str(category, "name"));
                items.add(item);
            }
        }
        return storeAnswer(sidebars(channel, null), "category", items);
    }

    private Object storeRanks(Request q) {
        String channel = q.get("channel") == null ? "male" : q.get("channel");
        String type = q.get("type") == null ? "hot" : q.get("type");
        List<JsonObject> list = ofChannel(channel);
        String sort = rankSort(type);
        Collections.sort(list, Comparator.comparingDouble((JsonObject b) -> b.get(sort).getAsDouble()).reversed());
        JsonArray items = new JsonArray();
        items(list).forEach(items::add);
        return storeAnswer(sidebars(channel, type), "ranklist", items);
    }

    private static JsonObject storeAnswer(JsonArray sidebars, String type, JsonArray items) {
        JsonObject answer = new JsonObject();
        answer.add("sidebars", sidebars);
        JsonObject module = new JsonObject();
        module.addProperty("type", type);
        module.add("items", items);
        JsonArray modules = new JsonArray();
        modules.add(module);
        answer.add("modules", modules);
        return answer;
    }

    /**
     * The floating entry offers the first recommend window of the default groups (system, then
     * yunying) of the data set: a tap opens that window; with no window it isn't shown.
     */
    private synchronized JsonObject floatWidget() {
        JsonObject widget = new JsonObject();
        for (String group : new String[]{"system", "yunying"}) {
            JsonArray windows = data.getAsJsonObject("windows").getAsJsonArray(group);
            if (windows != null && windows.size() > 0) {
                JsonObject window = windows.get(0).getAsJsonObject();
                widget.addProperty("type", "dialog");
                widget.addProperty("isShow", true);
                widget.addProperty("status", true);
                widget.addProperty("recommendImg", str(window, "img"));
                widget.add("windowContent", window);
                return widget;
            }
        }
        widget.addProperty("isShow", false);
        widget.addProperty("status", false);
        return widget;
    }

    /** Puts a recommend window into a group of the data set, or takes it out again; only tests call it. */
    public synchronized void putWindow(String group, JsonObject window, boolean in) {
        JsonArray windows = data.getAsJsonObject("windows").getAsJsonArray(group);
        if (in) {
            windows.add(window);
        } else {
            windows.remove(window);
        }
    }

    /** Puts an ad strategy into those the server sends the reader, or takes it out again; only tests call it. */
    public synchronized void putAdStrategy(JsonObject strategy, boolean in) {
        if (in) {
            data.getAsJsonArray("adStrategies").add(strategy);
        } else {
            data.getAsJsonArray("adStrategies").remove(strategy);
        }
    }

    /** The categories a category's books can be narrowed to: those of its channel. */
    private Object categoryFilters(Request q) {
        long categoryId = q.getLong("categoryId", 0);
        String channel = null;
        for (JsonElement e : data.getAsJsonArray("categories")) {
            if (id(e.getAsJsonObject()) == categoryId) {
                channel = str(e.getAsJsonObject(), "channel");
            }
        }
        JsonArray filters = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject category = e.getAsJsonObject();
            if (channel == null || channel.equals(str(category, "channel"))) {
                JsonObject filter = new JsonObject();
                filter.addProperty("id", id(category));
                filter.addProperty("name", str(category, "name"));
                filters.add(filter);
            }
        }
        return filters;
    }

    private Object conditionQuery(Request q) {
        List<JsonObject> list = new ArrayList<>();
        long categoryId = q.getLong("categoryId", 0);
        String payType = q.get("payType");
        // the filter's end status: updating (0 in the data set) or finished (1); none is all
        String status = q.get("endStatus");
        int endStatus = "updating".equals(status) ? 0 : "finished".equals(status) ? 1 : -1;
        // the word-count filter names its bounds in 10,000 words: w2 up to 20, w23 20 to 30, ... w200 from 200 on
        Map<String, int[]> bounds = new HashMap<>();
        bounds.put("w2", new int[]{0, 20});
        bounds.put("w23", new int[]{20, 30});
        bounds.put("w35", new int[]{30, 50});
        bounds.put("w51", new int[]{50, 100});
        bounds.put("w120", new int[]{100, 200});
        bounds.put("w200", new int[]{200, Integer.MAX_VALUE / 10000});
        int[] words = bounds.getOrDefault(q.get("wordCondition"), new int[]{0, Integer.MAX_VALUE / 10000});
        for (JsonObject book : books.values()) {
            boolean match = (categoryId <= 0 || book.get("categoryId").getAsLong() == categoryId)
                    && (payType == null || payType.isEmpty() || payType.equals(str(book, "payType")))
                    && (endStatus < 0 || book.get("endStatus").getAsInt() == endStatus)
                    && wordCount(book) >= words[0] * 10000 && wordCount(book) < words[1] * 10000;
            if (match) {
                list.add(book);
            }
        }
        if ("by_reading".equals(q.get("sortCondition"))) {
            Collections.sort(list, Comparator.comparingLong((JsonObject b) -> b.get("readingCount").getAsLong()).reversed());
        }
        return page(q, items(list));
    }

    // ---- shelf ----

    private static long user(Request q) {
        if (q.uid <= 0) {
            throw new ApiError(401, "requires user");
        }
        return q.uid;
    }

    private synchronized Map<Long, JsonObject> shelf(long uid) {
        Map<Long, JsonObject> shelf = shelves.get(uid);
        if (shelf == null) {
            shelf = new LinkedHashMap<>();
            shelves.put(uid, shelf);
        }
        return shelf;
    }

    private synchronized Object shelfAdd(Request q) {
        Map<Long, JsonObject> shelf = shelf(user(q));
        if (q.body == null || !q.body.isJsonArray()) {
            throw new ApiError(400, "expects a JSON list");
        }
        for (JsonElement e : q.body.getAsJsonArray()) {
            JsonObject record = e.getAsJsonObject();
            long bookId = record.get("bookId").getAsLong();
            JsonObject book = books.get(bookId);
            if (book == null) {
                throw new ApiError(4040, "book not found: " + bookId);
            }
            JsonObject bean = shelf.containsKey(bookId) ? shelf.get(bookId) : item(book);
            for (String key : new String[]{"chapterId", "paragraphIndex", "wordIndex", "charIndex", "folderName"}) {
                if (record.has(key)) {
                    bean.add(key, record.get(key));
                }
            }
            bean.addProperty("lastChapterInBookIdx", chapters(book).size());
            shelf.put(bookId, bean);
        }
        return true;
    }

    private synchronized Object shelfDel(Request q) {
        Map<Long, JsonObject> shelf = shelf(user(q));
        boolean removed = false;
        for (String ids : q.all("bookIds")) {
            for (String id : ids.split(",")) {
                if (!id.trim().isEmpty()) {
                    removed |= shelf.remove(Long.parseLong(id.trim())) != null;
                }
            }
        }
        return removed;
    }

    private Object shelfFeature(Request q) {
        JsonObject bean = new JsonObject();
        JsonArray list = new JsonArray();
        Map<Long, JsonObject> shelf = q.uid > 0 ? shelf(q.uid) : Collections.<Long, JsonObject>emptyMap();
        for (JsonObject book : sorted("readingCount", books.size())) {
            if (!shelf.containsKey(id(book)) && list.size() < 2) {
                JsonObject d = new JsonObject();
                d.addProperty("type", "book");
                d.addProperty("id", id(book));
                d.addProperty("bookId", id(book));
                d.addProperty("bookName", str(book, "name"));
                d.addProperty("author", str(book, "author"));
                d.addProperty("coverUrl", "");
                d.addProperty("customDesc", str(book, "shortDesc"));
                d.addProperty("introduction", str(book, "introduction"));
                list.add(d);
            }
        }
        bean.add("data", list);
        return bean;
    }

    // ---- purchase and coins ----

    synchronized long balance(long uid) {
        Long balance = coins.get(uid);
        return balance == null ? 0 : balance;
    }

    private Object credits(long uid) {
        JsonObject bean = new JsonObject();
        bean.addProperty("totalAmount", balance(uid));
        bean.addProperty("expireSoonAmount", 0);
        return bean;
    }

    private synchronized Object purchaseInfo(long uid, JsonObject book) {
        JsonObject info = new JsonObject();
        info.addProperty("bookId", id(book));
        info.addProperty("wholeBuy", boughtBooks.containsKey(uid) && boughtBooks.get(uid).contains(id(book)));
        JsonArray ids = new JsonArray();
        Set<Long> bought = boughtChapters.get(uid);
        for (JsonObject chapter : chapters(book)) {
            if (bought != null && bought.contains(id(chapter))) {
                ids.add(id(chapter));
            }
        }
        info.add("chapterIds", ids);
        return info;
    }

    /** Buys the listed chapters, or the whole book when no chapter is listed, with the user's coins. */
    private synchronized Object purchase(Request q) {
        long uid = user(q);
        JsonObject book = book(q);
        List<String> ids = q.all("chapterIds");
        long price = 0;
        List<Long> chapterIds = new ArrayList<>();
        if (ids.isEmpty()) {
            price = detail(book).get("totalPrice").getAsLong();
        } else {
            Set<Long> wanted = new HashSet<>();
            for (String id : String.join(",", ids).split(",")) {
                if (!id.trim().isEmpty()) {
                    wanted.add(Long.parseLong(id.trim()));
                }
            }
            for (JsonObject chapter : chapters(book)) {
                if (wanted.remove(id(chapter)) && !canRead(uid, book, chapter)) {
                    price += chapterPrice(book, chapter);
                    chapterIds.add(id(chapter));
                }
            }
            if (!wanted.isEmpty()) {
                throw new ApiError(4040, "chapter not found");
            }
        }
        return charge(uid, book, price, ids.isEmpty() ? null : chapterIds);
    }

    /** Takes price coins for the chapters (the whole book when null) if the balance allows. */
    private synchronized JsonObject charge(long uid, JsonObject book, long price, List<Long> chapterIds) {
        JsonObject result = new JsonObject();
        long balance = balance(uid);
        boolean success = balance >= price;
        if (success) {
            coins.put(uid, balance - price);
            JsonObject bill = new JsonObject();
            bill.addProperty("title", str(book, "name"));
            bill.addProperty("amount", String.valueOf(price));
            bill.addProperty("time", System.currentTimeMillis());
            spent.computeIfAbsent(uid, k -> new ArrayList<>()).add(0, bill);
            if (chapterIds == null) {
                boughtBooks.computeIfAbsent(uid, k -> new HashSet<>()).add(id(book));
            } else {
                boughtChapters.computeIfAbsent(uid, k -> new HashSet<>()).addAll(chapterIds);
                for (Long chapterId : chapterIds) {
                    boughtAt.put(uid + "/" + chapterId, bill.get("time").getAsLong());
                }
            }
        }
        result.addProperty("success", success);
        result.addProperty("serverPrice", price);
        result.addProperty("remainingCredits", balance(uid));
        return result;
    }

    private List<JsonObject> welfares(String kind) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonObject("welfare").getAsJsonArray(kind)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** The offers of a user: the special packages are valid (status 2) until the user's first purchase. */
    private synchronized Object orderWelfare(long uid) {
        JsonObject plan = new JsonObject();
        plan.add("specialPackages", data.getAsJsonObject("welfare").get("specialPackages"));
        plan.add("coupons", data.getAsJsonObject("welfare").get("coupons"));
        JsonObject bean = new JsonObject();
        bean.addProperty("userPurchaseStatus", purchasedBooks(uid).isEmpty() ? 2 : 1);
        bean.add("purchaseUserPlanVo", plan);
        return bean;
    }

    /** Buys one chapter with an offer: a special package costs its money, a coupon takes its amount off. */
    private synchronized Object welfarePurchase(Request q, String idParam, String kind) {
        long uid = user(q);
        JsonObject book = book(q);
        long chapterId = q.getLong("chapterId", 0);
        long offerId = q.getLong(idParam, -1);
        for (JsonObject chapter : chapters(book)) {
            if (id(chapter) != chapterId) {
                continue;
            }
            for (JsonObject offer : welfares(kind)) {
                if (id(offer) == offerId) {
                    long price = "coupons".equals(kind)
                            ? Math.max(0, chapterPrice(book, chapter) - offer.get("amount").getAsLong())
                            : offer.get("money").getAsLong();
                    Set<Long> used = usedCoupons.computeIfAbsent(uid, k -> new HashSet<>());
                    if ("coupons".equals(kind) && used.contains(offerId)) {
                        throw new ApiError(4042, "coupon already used");
                    }
                    JsonObject result = charge(uid, book, price, Collections.singletonList(chapterId));
                    if ("coupons".equals(kind) && result.get("success").getAsBoolean()) {
                        used.add(offerId);
                    }
                    return result;
                }
            }
            throw new ApiError(4041, "no such offer");
        }
        throw new ApiError(4040, "chapter not found");
    }

    private synchronized List<JsonObject> purchasedBooks(long uid) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject book : books.values()) {
            int count = ((JsonObject) purchaseInfo(uid, book)).getAsJsonArray("chapterIds").size();
            boolean whole = boughtBooks.containsKey(uid) && boughtBooks.get(uid).contains(id(book));
            if (count > 0 || whole) {
                JsonObject item = item(book);
                item.addProperty("purchasedChapterSize", whole ? chapters(book).size() : count);
                result.add(item);
            }
        }
        return result;
    }

    private synchronized Object purchaseOrders(long uid, JsonObject book) {
        List<JsonObject> orders = new ArrayList<>();
        Set<Long> bought = boughtChapters.get(uid);
        for (JsonObject chapter : chapters(book)) {
            if (bought != null && bought.contains(id(chapter))) {
                JsonObject order = new JsonObject();
                order.addProperty("title", str(chapter, "name"));
                order.addProperty("amountVo", chapterPrice(book, chapter) + "书币");
                order.addProperty("time", boughtAt.getOrDefault(uid + "/" + id(chapter), 0L));
                orders.add(order);
            }
        }
        return orders;
    }

    // ---- accounts ----

    private final Map<String, Long> accountKeys = new HashMap<>();
    private final Map<Long, JsonObject> users = new HashMap<>();
    /** The id of the newest account: a removed account's id is not given again. */
    private long lastUserId = 10000L;
    private final Map<String, Long> refreshTokens = new HashMap<>();
    private final Map<String, String> phoneCodes = new HashMap<>();
    private final Map<Long, List<JsonObject>> spent = new HashMap<>();

    /** Removes an account: its coins, its user and the credentials that led to it. */
    synchronized void removeAccount(long uid) {
        coins.remove(uid);
        users.remove(uid);
        accountKeys.values().removeIf(id -> id == uid);
    }

    /** The code "sent" to a phone: nothing is sent, tests read it here. */
    public synchronized String phoneCode(String phone) {
        return phoneCodes.get(phone);
    }

    /** Finds or creates the account of a credential (device, phone, third-party code). */
    private synchronized JsonObject account(String key, String grantType) {
        Long uid = accountKeys.get(key);
        if (uid == null) {
            uid = ++lastUserId;
            accountKeys.put(key, uid);
            JsonObject user = new JsonObject();
            user.addProperty("id", uid);
            user.addProperty("nickname", "读者" + uid);
            user.addProperty("createFrom", grantType);
            user.addProperty("createTime", System.currentTimeMillis());
            JsonArray types = new JsonArray();
            types.add(grantType);
            user.add("grantTypes", types);
            users.put(uid, user);
        }
        return users.get(uid);
    }

    private synchronized JsonObject tokens(JsonObject user) {
        long uid = user.get("id").getAsLong();
        JsonObject entity = new JsonObject();
        String refresh = "r" + uid + "-" + Long.toHexString(System.nanoTime());
        refreshTokens.put(refresh, uid);
        entity.addProperty("accessToken", "a" + uid + "-" + Long.toHexString(System.nanoTime()));
        entity.addProperty("refreshToken", refresh);
        entity.add("user", user);
        return entity;
    }

    private static String required(Request q, String name) {
        String value = q.get(name);
        if (value == null || value.trim().isEmpty()) {
            throw new ApiError(400, name + " is empty");
        }
        return value.trim();
    }

    private Object guestLogin(Request q) {
        String device = q.get("udid") != null && !q.get("udid").isEmpty() ? q.get("udid") : required(q, "imei");
        return tokens(account("guest:" + device, "guest"));
    }

    private synchronized Object refresh(Request q) {
        Long uid = refreshTokens.remove(required(q, "refresh_token"));
        if (uid == null) {
            throw new ApiError(401, "refresh token is not valid");
        }
        return tokens(users.get(uid));
    }

    private synchronized Object phoneCode(Request q) {
        String phone = required(q, "phone");
        phoneCodes.put(phone, String.format("%04d", Math.abs(phone.hashCode() + System.nanoTime()) % 10000));
        return true;
    }

    private synchronized Object phoneLogin(Request q, boolean switchAccount) {
        String phone = required(q, "phone");
        if (!required(q, "code").equals(phoneCodes.get(phone))) {
            throw new ApiError(4001, "verification code is wrong");
        }
        phoneCodes.remove(phone);
        String grantType = required(q, "grant_type");
        return tokens(account(grantType + ":" + phone, grantType));
    }

    /** Binds a sign-in of another kind to the signed-in account, which keeps its id. */
    private synchronized Object bind(Request q) {
        JsonObject user = users.get(user(q));
        if (user == null) {
            throw new ApiError(401, "requires user");
        }
        String grantType = required(q, "grant_type");
        String key = grantType + ":" + (grantType.startsWith("phone") ? required(q, "phone") : required(q, "code"));
        if (grantType.startsWith("phone") && !required(q, "code").equals(phoneCodes.remove(q.get("phone")))) {
            throw new ApiError(4001, "verification code is wrong");
        }
        Long owner = accountKeys.get(key);
        if (owner != null && owner != user.get("id").getAsLong()) {
            throw new ApiError(4002, "account is bound to another user");
        }
        accountKeys.put(key, user.get("id").getAsLong());
        user.getAsJsonArray("grantTypes").add(grantType);
        return tokens(user);
    }

    private synchronized Object userInfo(Request q) {
        long uid = user(q);
        JsonObject info = new JsonObject();
        boolean bought = boughtChapters.containsKey(uid) || boughtBooks.containsKey(uid);
        long paid = 0;
        for (JsonObject bill : spent.getOrDefault(uid, new ArrayList<>())) {
            paid += bill.get("amount").getAsLong();
        }
        int label = 0;
        for (JsonElement e : data.getAsJsonArray("userLabels")) {
            if (paid >= e.getAsJsonObject().get("minPaid").getAsLong()) {
                label = e.getAsJsonObject().get("label").getAsInt();
            }
        }
        info.addProperty("userLabel", label);
        info.addProperty("vip", false);
        info.addProperty("newUser", !bought);
        info.addProperty("subsidy", false);
        info.addProperty("freeUser", false);
        info.addProperty("hadRecharge", balance(uid) > 0);
        return info;
    }

    private static Object withdrawal(long uid) {
        JsonObject info = new JsonObject();
        info.addProperty("amount", 0);
        info.addProperty("withdrawal_amount", 0);
        return info;
    }

    private Object creditsDetail(Request q) {
        JsonObject detail = new JsonObject();
        detail.addProperty("amount", balance(user(q)));
        detail.addProperty("source", "充值");
        detail.addProperty("tip", "");
        detail.addProperty("style", 0);
        return Collections.singletonList(detail);
    }

    /** Creates the order; paying it is up to the pay channel, which answers unpaid. */
    private Object rechargeOrder(Request q) {
        long uid = user(q);
        JsonObject order = new JsonObject();
        order.addProperty("queryContent", "order=" + uid + "-" + System.nanoTime() + "&amount=" + q.getLong("payAmount", 0)
                + "&channel=" + required(q, "paymentType"));
        return order;
    }

    private synchronized List<JsonObject> bills(long uid) {
        List<JsonObject> list = spent.get(uid);
        return list == null ? new ArrayList<JsonObject>() : list;
    }

    private synchronized Object updateProfile(Request q, String field) {
        JsonObject user = users.get(user(q));
        if (user == null) {
            throw new ApiError(401, "requires user");
        }
        user.addProperty(field, required(q, field));
        return true;
    }

    // ---- sign-in, feedback, ads ----

    /** Whether the user signed in on the sign-in page today; the page's link names the user. */
    private Object signinStatus(Request q) {
        JsonObject info = new JsonObject();
        info.addProperty("hasSignToday", signedToday(q.uid));
        JsonObject link = new JsonObject();
        link.addProperty("url", System.getProperty(ZxServer.HOST_PROPERTY, "") + "h5/signin.html" + (q.uid > 0 ? "?uid=" + q.uid : ""));
        link.addProperty("enableRefresh", false);
        JsonObject bean = new JsonObject();
        bean.add("info", info);
        bean.add("linkInfo", link);
        return bean;
    }

    /** The welfare page's read task: the link that opens the task's book on its list, with the task and its ad rules. */
    String readTaskLink() {
        JsonObject task = data.getAsJsonObject("welfare").getAsJsonObject("readTask");
        try {
            return "<a href=\"lanrera://com.lanrera.zxbook/ad_task?type=3&key=read&task="
                    + java.net.URLEncoder.encode(task.get("task").toString(), "UTF-8") + "&rules="
                    + java.net.URLEncoder.encode(task.get("rules").toString(), "UTF-8") + "\">"
                    + task.getAsJsonObject("task").get("title").getAsString() + "</a>";
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private final Map<Long, Set<Long>> signDays = new HashMap<>();

    synchronized boolean signedToday(long uid) {
        return signDays.getOrDefault(uid, Collections.<Long>emptySet()).contains(System.currentTimeMillis() / 86_400_000L);
    }

    /** Signs the user in for today; answers on how many days the user has signed in. */
    synchronized int signIn(long uid) {
        Set<Long> days = signDays.computeIfAbsent(uid, k -> new HashSet<>());
        days.add(System.currentTimeMillis() / 86_400_000L);
        return days.size();
    }

    private final Map<Long, List<JsonObject>> recharged = new HashMap<>();
    private final Map<Long, List<JsonObject>> granted = new HashMap<>();
    private final Map<Long, Set<Long>> usedCoupons = new HashMap<>();
    private final Set<String> bindAwards = new HashSet<>();

    private static JsonObject bill(String title, long amount, long time) {
        JsonObject bill = new JsonObject();
        bill.addProperty("title", title);
        bill.addProperty("amount", String.valueOf(amount));
        bill.addProperty("time", time);
        return bill;
    }

    private synchronized List<JsonObject> recharges(long uid) {
        return new ArrayList<>(recharged.getOrDefault(uid, Collections.<JsonObject>emptyList()));
    }

    /** The user's rewarded coins whose days have run out (each reward's expireDays of the data set). */
    private synchronized List<JsonObject> expiredBills(long uid) {
        List<JsonObject> expired = new ArrayList<>();
        for (JsonObject grant : granted.getOrDefault(uid, Collections.<JsonObject>emptyList())) {
            long end = grant.get("time").getAsLong() + grant.get("expireDays").getAsLong() * 86_400_000L;
            if (end <= System.currentTimeMillis()) {
                expired.add(bill("书币过期", grant.get("amount").getAsLong(), end));
            }
        }
        return expired;
    }

    /** The coupons of the data set the user hasn't used yet. */
    private synchronized int couponCount(long uid) {
        int count = 0;
        for (JsonObject coupon : welfares("coupons")) {
            count += usedCoupons.getOrDefault(uid, Collections.<Long>emptySet()).contains(id(coupon)) ? 0 : 1;
        }
        return count;
    }

    /** The data set's coupons, each marked with whether this user has used it (the coupons page). */
    synchronized List<JsonObject> coupons(long uid) {
        List<JsonObject> coupons = new ArrayList<>();
        for (JsonObject coupon : welfares("coupons")) {
            JsonObject mine = coupon.deepCopy();
            mine.addProperty("used", usedCoupons.getOrDefault(uid, Collections.<Long>emptySet()).contains(id(coupon)));
            coupons.add(mine);
        }
        return coupons;
    }

    /** The data set's web pages (about, FAQ, credit rules, cloud sync terms) by name: each its title and paragraphs. */
    JsonObject webPages() {
        return data.getAsJsonObject("webPages");
    }

    /** The user's exclusive offer: the first special package, valid until the user's first purchase (as orderWelfare). */
    private synchronized Object exclusiveWelfare(long uid) {
        return purchasedBooks(uid).isEmpty() ? welfares("specialPackages").get(0) : null;
    }

    /** A guest who bound an account of the kind named gets its award once. */
    private synchronized Object bindAward(Request q) {
        JsonObject user = users.get(user(q));
        String kind = required(q, "bindUserType");
        boolean bound = false;
        for (JsonElement type : user == null ? new JsonArray() : user.getAsJsonArray("grantTypes")) {
            bound |= type.getAsString().startsWith(kind);
        }
        return user != null && "guest".equals(str(user, "createFrom")) && bound && bindAwards.add(user(q) + "/" + kind);
    }

    private synchronized Object feedbackAdd(Request q) {
        String content = q.get("content");
        if (content == null || content.trim().isEmpty()) {
            throw new ApiError(400, "content is empty");
        }
        JsonObject feedback = new JsonObject();
        feedback.addProperty("id", feedbacks.size() + 1);
        feedback.addProperty("userId", q.uid);
        feedback.addProperty("content", content);
        feedback.addProperty("contact", q.get("contact"));
        feedback.addProperty("createTime", System.currentTimeMillis());
        // each picture's address comes URL-encoded (ImageUploadHelper); the feedback's imgs are "a,b"
        List<String> imgs = new ArrayList<>();
        try {
            for (String img : q.all("imgs")) {
                imgs.add(java.net.URLDecoder.decode(img, "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        String pictures = imgs.isEmpty() ? null : String.join(",", imgs);
        feedback.addProperty("imgs", pictures);
        feedbacks.add(feedback);
        addFeedbackMessage(q.uid, id(feedback), 0, content, pictures);
        return feedbacks.size();
    }

    private synchronized Object feedbackList(long uid) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject feedback : feedbacks) {
            if (feedback.get("userId").getAsLong() == uid) {
                mine.add(feedback);
            }
        }
        return mine;
    }

    private final Map<Long, List<JsonObject>> feedbackMessages = new HashMap<>();
    private final Map<Long, Integer> adAwardsTaken = new HashMap<>();
    private final Map<Long, Long> adAwardDeadlines = new HashMap<>();
    /** Uploaded files' bytes by "N/name", served at /uploads/N/name. */
    private final Map<String, byte[]> uploads = new HashMap<>();

    private Object config(Request q) {
        Map<String, String> values = new HashMap<>();
        for (String keys : q.all("keys")) {
            for (String key : keys.split(",")) {
                JsonElement value = data.getAsJsonObject("config").get(key.trim());
                if (value != null) {
                    values.put(key.trim(), value.getAsString());
                }
            }
        }
        return values;
    }

    /** The reader's exit offer can be redeemed when the data set holds exit windows. */
    private Object exitOffers() {
        for (Map.Entry<String, JsonElement> group : data.getAsJsonObject("exitWindows").entrySet()) {
            if (group.getValue().getAsJsonArray().size() > 0) {
                return true;
            }
        }
        return false;
    }

    private synchronized Object windows(Request q) {
        String group = q.get("group");
        JsonObject bean = new JsonObject();
        bean.addProperty("key", group);
        JsonElement limit = group == null ? null : data.getAsJsonObject("windowDailyLimits").get(group);
        bean.addProperty("perDayLimit", limit == null ? 0 : limit.getAsInt());
        JsonElement windows = group == null ? null : data.getAsJsonObject("windows").get(group);
        bean.add("windows", windows == null ? new JsonArray() : windows);
        return bean;
    }

    /** Free reading time from reward videos: timesPerDay awards of seconds each, added to the deadline. */
    private synchronized Object adAward(long uid) {
        int left = data.getAsJsonObject("adAward").get("timesPerDay").getAsInt() - adAwardsTaken.getOrDefault(uid, 0);
        JsonObject bean = new JsonObject();
        bean.addProperty("canReceive", left > 0);
        bean.addProperty("canReceiveTimes", left);
        Long deadline = adAwardDeadlines.get(uid);
        if (deadline != null) {
            bean.addProperty("deadline", deadline);
        }
        return bean;
    }

    private synchronized Object receiveAdAward(long uid) {
        int taken = adAwardsTaken.getOrDefault(uid, 0);
        int perDay = data.getAsJsonObject("adAward").get("timesPerDay").getAsInt();
        if (taken >= perDay) {
            throw new ApiError(4030, "no more awards today");
        }
        long seconds = data.getAsJsonObject("adAward").get("seconds").getAsLong();
        adAwardsTaken.put(uid, taken + 1);
        long from = Math.max(System.currentTimeMillis(), adAwardDeadlines.getOrDefault(uid, 0L));
        adAwardDeadlines.put(uid, from + seconds * 1000);
        JsonObject gain = new JsonObject();
        gain.addProperty("seconds", seconds);
        gain.addProperty("canReceiveTimes", perDay - taken - 1);
        return gain;
    }

    // ---- reward videos of the reader (chapter end, purchase page) and its ad-free feed time ----

    /** How often each user took each reward, task tier or ad-free time today, by today(uid, what). */
    private final Map<String, Integer> takenToday = new HashMap<>();
    private final Map<Long, Long> freeFeedEnds = new HashMap<>();

    /** The key of a user's count of something today. */
    private static String today(long uid, String what) {
        return uid + "/" + what + "/" + System.currentTimeMillis() / 86_400_000L;
    }

    /** The offer of a reward video type: valid, rate (a day), credits (coins each), expireDays. */
    private JsonObject rewardVideo(String type) {
        JsonObject offer = type == null ? null : data.getAsJsonObject("rewardVideo").getAsJsonObject(type);
        if (offer == null) {
            throw new ApiError(4040, "no reward video " + type);
        }
        return offer;
    }

    private Object rewardVideoValues(String type) {
        Map<String, String> values = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : rewardVideo(type).entrySet()) {
            values.put(e.getKey(), e.getValue().getAsString());
        }
        return values;
    }

    private synchronized Object rewardVideoStatus(long uid, String type) {
        rewardVideo(type);
        JsonObject status = new JsonObject();
        status.addProperty("takeCount", takenToday.getOrDefault(today(uid, type), 0));
        return status;
    }

    private synchronized Object receiveRewardVideo(long uid, String type) {
        JsonObject offer = rewardVideo(type);
        String key = today(uid, type);
        int taken = takenToday.getOrDefault(key, 0);
        boolean ok = offer.get("valid").getAsBoolean() && taken < offer.get("rate").getAsInt();
        if (ok) {
            takenToday.put(key, taken + 1);
            coins.put(uid, balance(uid) + offer.get("credits").getAsLong());
            JsonObject grant = bill("看视频奖励", offer.get("credits").getAsLong(), System.currentTimeMillis());
            grant.addProperty("expireDays", offer.get("expireDays").getAsLong());
            granted.computeIfAbsent(uid, k -> new ArrayList<>()).add(grant);
        }
        JsonObject result = new JsonObject();
        result.addProperty("result", ok);
        result.addProperty("message", ok ? "ok" : "no more rewards today");
        result.addProperty("totalAmount", balance(uid));
        return result;
    }

    private synchronized Object freeFeed(long uid) {
        JsonObject bean = new JsonObject();
        bean.addProperty("endTime", freeFeedEnds.getOrDefault(uid, 0L));
        bean.addProperty("remaining", data.getAsJsonObject("freeFeedAd").get("perDay").getAsInt()
                - takenToday.getOrDefault(today(uid, "free_feed"), 0));
        return bean;
    }

    /** A watched video makes the feed ad-free for some minutes more, a few times a day. */
    private synchronized Object addFreeFeed(long uid) {
        JsonObject feed = data.getAsJsonObject("freeFeedAd");
        String key = today(uid, "free_feed");
        int added = takenToday.getOrDefault(key, 0);
        boolean ok = added < feed.get("perDay").getAsInt();
        int minutes = feed.get("minutes").getAsInt();
        if (ok) {
            takenToday.put(key, added + 1);
            freeFeedEnds.put(uid, Math.max(System.currentTimeMillis(), freeFeedEnds.getOrDefault(uid, 0L)) + minutes * 60_000L);
        }
        JsonObject result = new JsonObject();
        result.addProperty("result", ok);
        result.addProperty("min", ok ? minutes : 0);
        return result;
    }

    // ---- reading-time tasks of the reader: tiers of minutes read a day, each taken once ----

    /** A reading task with the user's tiers taken today (todayExecTimes) and the score they gave. */
    private synchronized Object readAward(long uid, String task) {
        JsonObject spec = data.getAsJsonObject(task);
        JsonArray tiers = spec.getAsJsonArray("tiers");
        int taken = takenToday.getOrDefault(today(uid, task), 0);
        int score = 0;
        for (int i = 0; i < taken && i < tiers.size(); i++) {
            score += tiers.get(i).getAsJsonObject().get("score").getAsInt();
        }
        JsonObject info = new JsonObject();
        info.addProperty("campaignId", spec.get("campaignId").getAsInt());
        info.addProperty("taskId", spec.get("taskId").getAsInt());
        info.addProperty("todayExecTimes", taken);
        info.addProperty("today", new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ROOT).format(new java.util.Date()));
        info.add("readScoreExts", tiers);
        info.addProperty("todayScore", score);
        JsonObject bean = new JsonObject();
        bean.addProperty("taskName", str(spec, "taskName"));
        bean.add("taskTodayInfo", info);
        return bean;
    }

    /** The next tier is taken when the minutes read reach it. */
    private synchronized Object receiveReadAward(long uid, String task, int campaignId, int taskId, long costMinutes) {
        JsonObject spec = data.getAsJsonObject(task);
        JsonArray tiers = spec.getAsJsonArray("tiers");
        String key = today(uid, task);
        int taken = takenToday.getOrDefault(key, 0);
        boolean ok = campaignId == spec.get("campaignId").getAsInt() && taskId == spec.get("taskId").getAsInt()
                && taken < tiers.size() && costMinutes >= tiers.get(taken).getAsJsonObject().get("readTime").getAsLong();
        if (ok) {
            takenToday.put(key, taken + 1);
        }
        return ok;
    }

    /** An uploaded image's bytes are kept; its answer is the URL it is served under. */
    private synchronized Object uploadImage(Request q) {
        if (q.get("file") == null) {
            throw new ApiError(400, "no file");
        }
        return upload(q);
    }

    private synchronized String upload(Request q) {
        String key = (uploads.size() + 1) + "/" + q.get("file");
        uploads.put(key, q.get("file.bytes").getBytes(StandardCharsets.ISO_8859_1));
        return System.getProperty(ZxServer.HOST_PROPERTY) + "uploads/" + key;
    }

    private synchronized Object uploaded(Request q) {
        byte[] bytes = uploads.get(q.path.substring("/uploads/".length()));
        if (bytes == null) {
            throw new ApiError(404, "no such file");
        }
        return bytes;
    }

    private synchronized JsonObject feedback(long uid, long feedbackId) {
        for (JsonObject feedback : feedbacks) {
            if (id(feedback) == feedbackId && feedback.get("userId").getAsLong() == uid) {
                return feedback;
            }
        }
        throw new ApiError(4040, "feedback not found");
    }

    /** A message the user adds to a feedback thread: text (type 0) or an image/log file. */
    private synchronized Object feedbackMessage(Request q) {
        long uid = user(q);
        long feedbackId = q.getLong("userFeedbackId", 0);
        feedback(uid, feedbackId);
        String imgs = q.get("file") == null ? null : upload(q);
        return addFeedbackMessage(uid, feedbackId, q.getInt("type", 0), q.get("content"), imgs);
    }

    private synchronized JsonObject addFeedbackMessage(long uid, long feedbackId, int type, String content, String imgs) {
        List<JsonObject> thread = feedbackMessages.computeIfAbsent(feedbackId, k -> new ArrayList<>());
        JsonObject msg = new JsonObject();
        msg.addProperty("id", feedbackMessages.values().stream().mapToInt(List::size).sum() + 1);
        msg.addProperty("feedbackId", feedbackId);
        msg.addProperty("userId", uid);
        msg.addProperty("type", type);
        msg.addProperty("content", content);
        if (imgs != null) {
            msg.addProperty("imgs", imgs);
        }
        msg.addProperty("createTime", System.currentTimeMillis());
        msg.addProperty("status", 0);
        thread.add(msg);
        return msg;
    }

    /** The thread's messages after maxMsgId, the feedback itself (its first message) first. */
    private synchronized Object feedbackDetail(Request q) {
        long uid = user(q);
        long feedbackId = q.getLong("userFeedbackId", 0);
        long after = q.getLong("maxMsgId", 0);
        JsonObject feedback = feedback(uid, feedbackId);
        JsonArray msgs = new JsonArray();
        for (JsonObject msg : feedbackMessages.getOrDefault(feedbackId, Collections.<JsonObject>emptyList())) {
            if (id(msg) > after) {
                msgs.add(msg);
            }
        }
        JsonObject detail = new JsonObject();
        detail.addProperty("feedbackId", id(feedback));
        detail.add("msgs", msgs);
        return detail;
    }

    private synchronized Object chapterFeedback(Request q) {
        JsonObject book = book(q);
        JsonObject feedback = new JsonObject();
        feedback.addProperty("id", feedbacks.size() + 1);
        feedback.addProperty("userId", q.uid);
        feedback.addProperty("content", str(book, "name") + " " + q.get("chapter") + " " + q.get("type") + ": " + q.get("content"));
        feedback.addProperty("contact", q.get("contact"));
        feedback.addProperty("createTime", System.currentTimeMillis());
        feedbacks.add(feedback);
        return true;
    }

    private final Map<Long, Map<String, JsonObject>> cloud = new HashMap<>();
    private final Map<String, byte[]> cloudFiles = new HashMap<>();

    private synchronized Map<String, JsonObject> cloudBooks(long uid) {
        return cloud.computeIfAbsent(uid, k -> new LinkedHashMap<>());
    }

    private synchronized JsonObject cloudBook(Request q) {
        JsonObject book = cloudBooks(user(q)).get(q.get("bookKey"));
        if (book == null) {
            throw new ApiError(4040, "no such book in the cloud");
        }
        return book;
    }

    /** A local book kept in the user's cloud: its file, at most three books. */
    private synchronized Object cloudAdd(Request q) {
        long uid = user(q);
        String key = required(q, "bookKey");
        Map<String, JsonObject> books = cloudBooks(uid);
        if (!books.containsKey(key) && books.size() >= 3) {
            throw new ApiError(4030, "at most 3 books");
        }
        String file = q.get("file.bytes");
        if (file == null) {
            throw new ApiError(400, "no file");
        }
        byte[] bytes = file.getBytes(StandardCharsets.ISO_8859_1);
        JsonObject book = new JsonObject();
        book.addProperty("bookKey", key);
        book.addProperty("bookName", q.get("bookName"));
        book.addProperty("size", bytes.length);
        book.addProperty("url", "/user/localBooks/download-url?bookKey=" + key);
        books.put(key, book);
        cloudFiles.put(uid + "/" + key, bytes);
        return true;
    }

    private synchronized Object cloudDel(Request q) {
        cloudFiles.remove(user(q) + "/" + q.get("bookKey"));
        return cloudBooks(user(q)).remove(q.get("bookKey")) != null;
    }

    private synchronized Object cloudPosition(Request q) {
        JsonObject book = cloudBook(q);
        for (String field : new String[]{"chapterId", "paragraphIndex", "wordIndex", "charIndex"}) {
            book.addProperty(field, q.getLong(field, 0));
        }
        return true;
    }

    private synchronized Object cloudFile(Request q) {
        byte[] bytes = cloudFiles.get(q.path.substring("/files/".length()));
        if (bytes == null) {
            throw new ApiError(404, "no such file");
        }
        return bytes;
    }

    /** Ads answer "no ad": the list is always empty. */
    private static Object noAd() {
        JsonObject result = new JsonObject();
        result.add("apiAdResultVo", new JsonArray());
        return result;
    }

    /**
     * The ad rule of each position: one group whose single network serves all requests, its slot
     * ids under the attribute that network reads.
     */
    private Object adSlots(String positionCode) {
        Map<String, String> slotKeys = new HashMap<>();
        slotKeys.put("ZX", "zxSlotIdArray");
        slotKeys.put("CSJ", "ttSlotIdArray");
        slotKeys.put("GDT", "gdtSlotIdArray");
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("adSlots")) {
            JsonObject slot = e.getAsJsonObject();
            if (positionCode != null && !positionCode.equals(str(slot, "positionCode"))) {
                continue;
            }
            JsonObject attr = new JsonObject();
            attr.addProperty("key", slotKeys.get(str(slot, "adCode")));
            attr.addProperty("value", str(slot, "slotIds"));
            JsonArray attrs = new JsonArray();
            attrs.add(attr);
            JsonObject item = new JsonObject();
            item.addProperty("adCode", str(slot, "adCode"));
            item.addProperty("rate", 100);
            JsonArray items = new JsonArray();
            items.add(item);
            JsonObject group = new JsonObject();
            group.addProperty("sourceType", "SDK");
            group.addProperty("orderNo", 1);
            group.addProperty("startTime", 0L);
            group.addProperty("endTime", Long.MAX_VALUE);
            group.add("attrs", attrs);
            group.add("items", items);
            JsonArray groups = new JsonArray();
            groups.add(group);
            JsonObject rule = new JsonObject();
            rule.addProperty("positionCode", str(slot, "positionCode"));
            rule.addProperty("adFree", false);
            rule.add("adGroups", groups);
            result.add(rule);
        }
        return result;
    }
}
