// Replacement of the e-book program's content server (http(s)://reader.example/api, not reachable here):
// a small HTTP server on 127.0.0.1 that answers the endpoints the program calls, in the envelope
// {code, message, redirect, value}, computing each answer from the data set in ebook_data.json
// (look-ups by id, keyword search, offset/count paging) and from what the users send (comments,
// favourites, bookshelf, reading progress, reading notes, wishes, reports, appeals); each account has its own
// record of purchases, coins, bills, coupons and messages (the data set's users by uid). It also serves the data
// set's images (images/: a plain placeholder for store entries and banners, one of its own colour per category icon and chart cover) and the read-aloud plugin's packages
// (voice/: the stand-in plugin's manifest-only package, built from stubs/src/main/plugin, and a voice zip). start() points the program's API base
// at it through the system property read by BaseServerApi.
package stubs.ebookserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Serves the program's whole remote API from one in-process HTTP server. handle() decodes each
 * request into a flat parameter map and a uid, sends images and voice packages as raw bytes, and
 * passes every other path to answer(). answer() switches on the path and builds the value from the
 * parsed data set or from per-user state. The users, comments, wishes, reports, content keys and
 * the nextId counter live in this one instance and are changed only inside answer(), which
 * handle() calls under the instance's lock. The constructor loads everything before the HTTP
 * server starts, start() keeps a single instance per JVM, and nothing is written to disk.
 */
public final class EbookServer {
    /** The setting BaseServerApi reads: scheme, host and port that replace http(s)://reader.example. */
    public static final String BASE_PROPERTY = "ebook.api.base";
    /**
     * The one instance start() creates; later calls reuse it, so every caller in the JVM shares
     * the same users, comments and other state.
     */
    private static EbookServer running;
    /** While set, every request is answered 503, as by a server that is down for a while (the tests of failed loads set it). */
    private static volatile boolean outOfService;

    /**
     * Bound to the loopback address on port 0, so the system picks a free port; getBaseUrl() reads
     * it back.
     */
    private final HttpServer server;
    /**
     * The parsed ebook_data.json, read in place by the look-ups; views that change fields work on
     * deep copies (categoryGroups, booklist, groups) or on new objects (compact).
     */
    private final JsonObject data;
    /**
     * Books by id in data-set order. That order is the default order of category lists,
     * recommendations and an author's books, and its first book is what an empty shelf recommends.
     */
    private final Map<Long, JsonObject> books = new LinkedHashMap<>();
    /**
     * Created on the first request that carries a uid, by user(); a request without one is the
     * anonymous account "0".
     */
    private final Map<String, User> users = new HashMap<>();
    /**
     * Comments by book id, oldest first. None come from the data set, so every book starts with
     * none, and commentsOf creates each list on first access.
     */
    private final Map<Long, List<JsonObject>> comments = new HashMap<>();
    /** The users who wished for a book of a free group, by "group:book". */
    private final Map<String, Set<String>> wishes = new HashMap<>();
    /** The reports of a comment or reply, by "comment_type:ref_id", one per user (the last sent). */
    private final Map<String, Map<String, JsonObject>> reports = new HashMap<>();
    /**
     * One counter for every id and number this server mints: comments, replies, thoughts, orders,
     * search ids and session ids. So no two of them share a number within a run.
     */
    private long nextId = 1;

    /** What one signed-in user (header "uid") has on the server. */
    private static final class User {
        /**
         * Shelf entries as the client sent them, by book id; re-adding a book replaces its entry
         * but keeps its place in the order.
         */
        final Map<Long, JsonObject> shelf = new LinkedHashMap<>();
        /**
         * The latest reading-progress report per book id, as sent; report() replaces one only with
         * a report whose operate_time is not older.
         */
        final Map<Long, JsonObject> progress = new HashMap<>();
        /**
         * Favourite and followed ids by "kind:type", e.g. "/user/favorite:1" for books,
         * "/user/favorite:2" for booklists and "/user/attend:2" for what authorDetail checks; each
         * set keeps insertion order.
         */
        final Map<String, Set<Long>> favorites = new HashMap<>();
        /** The messages read: those the data set marks is_read, and those the user read since. */
        final Set<Long> readMessages = new LinkedHashSet<>();
        /**
         * Cart items by book id: compact book views plus cart_time and the entry fields sent with
         * the add.
         */
        final Map<Long, JsonObject> cart = new LinkedHashMap<>();
        /**
         * Reading notes this user sent, by their id; thoughts() merges them with the data set's
         * notes and those of other users.
         */
        final Map<Long, JsonObject> thoughts = new LinkedHashMap<>();
        /**
         * Seconds of the last shelf add or delete; 0 until one happens.
         */
        int lastOperateTime;
        /** Purchases, coins, bills, coupons and messages: the data set's record of this uid, else an empty one. */
        JsonObject record;
        final List<JsonObject> appeals = new ArrayList<>();
    }

    /** Keys of the content URLs handed to users who bought the chapter: key to "bookId/chapterId". */
    private final Map<String, String> contentKeys = new HashMap<>();

    /** The speech plugin's packages (type 2: the plugin, stand-in stubs/src/main/plugin; type 1: its voice data), by file name. */
    private final Map<String, byte[]> voiceFiles = new LinkedHashMap<>();
    /**
     * Every package is offered as this version, and a device that reports a lower one is sent it.
     */
    private static final int VOICE_VERSION = 1;

    /**
     * Fills the voice files, the data set and the book index, and only then starts listening, so
     * no request can reach handle() while data or books are still empty.
     */
    private EbookServer() throws IOException {
        InputStream apk = EbookServer.class.getResourceAsStream("baidu_tts.apk");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies the bundled plugin package into memory in 4096-byte reads; read returns -1 at the
        // end, which stops the loop.
        for (int n; (n = apk.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        apk.close();
        voiceFiles.put("baidu_tts.apk", bytes.toByteArray());
        bytes = new ByteArrayOutputStream();
        // The voice archive is built in memory: three entries, each holding the UTF-8 bytes of its
        // own name as content.
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            for (String model : new String[] {"bd_etts_text.dat", "bd_etts_speech_male.dat", "bd_etts_speech_female.dat"}) {
                zip.putNextEntry(new java.util.zip.ZipEntry(model));
                zip.write(model.getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        voiceFiles.put("tts_voice.zip", bytes.toByteArray());
        // Parsed once; every answer reads from this tree.
        InputStream in = EbookServer.class.getResourceAsStream("ebook_data.json");
        data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        in.close();
        // Indexes the books by id; a later entry with the same id would replace an earlier one.
        for (JsonElement book : data.getAsJsonArray("books")) {
            books.put(book.getAsJsonObject().get("id").getAsLong(), book.getAsJsonObject());
        }
        // A backlog of 0 leaves the queue length to the system; the context "/" sends every path
        // to handle().
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server once on a free local port and points the program's API base at it. */
    public static synchronized EbookServer start() throws IOException {
        // Only the first call builds a server; later calls reuse it.
        if (running == null) {
            running = new EbookServer();
        }
        // Set on every call, so a property cleared or changed in between points back at this
        // server again.
        System.setProperty(BASE_PROPERTY, running.getBaseUrl());
        return running;
    }

    /**
     * Affects the one server of the process; the flag is volatile, so a change made on a test
     * thread is seen by the thread that handles the next request.
     */
    public static void setOutOfService(boolean out) {
        outOfService = out;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange exchange) throws IOException {
        // Checked before anything else, so images and voice files also fail with 503 and no body.
        if (outOfService) {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
            return;
        }
        // Query parameters go in first and form-body ones after, so a key sent in both takes the
        // body's value: ?id=1 with body id=2 gives 2.
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // The whole body is read before routing; for a GET it is empty and adds nothing.
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        parseForm(new String(body.toByteArray(), StandardCharsets.UTF_8), params);
        // The header uid names the account; a missing or empty header falls back to "0", the
        // anonymous account.
        String uid = exchange.getRequestHeaders().getFirst("uid");
        // Strips the API prefixes so that one switch covers every spelling:
        // "/api/v1/oauth/user/favorite" becomes "/user/favorite" and "/api/content/5/3" becomes
        // "/content/5/3"; /v1 is dropped only when public or oauth follows it.
        String path = exchange.getRequestURI().getPath().replaceFirst("^/api", "")
                .replaceFirst("^/v1/(public|oauth)", "");
        // Image and voice paths skip the JSON envelope and the lock; voiceFiles is written only in
        // the constructor.
        if (path.startsWith("/images/")) {
            sendImage(exchange, path.substring("/images/".length()));
            return;
        }
        if (path.startsWith("/voice/files/")) {
            byte[] file = voiceFiles.get(path.substring("/voice/files/".length()));
            // A missing file gets 404 with length -1, meaning no body; writing the empty array
            // then sends nothing.
            exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
            exchange.getResponseBody().write(file == null ? new byte[0] : file);
            exchange.close();
            return;
        }
        JsonObject envelope = new JsonObject();
        int status = 200;
        try {
            JsonElement value;
            // Every endpoint runs under this instance's lock, which keeps the shared maps and
            // nextId consistent between concurrent requests.
            synchronized (this) {
                value = answer(path, params, uid == null || uid.isEmpty() ? "0" : uid);
            }
            // answer() gives null only for a path it does not know.
            if (value == null) {
                status = 404;
                envelope.addProperty("code", 404);
                envelope.addProperty("message", "no such endpoint: " + path);
            } else if (path.startsWith("/content/")) {
                envelope = value.getAsJsonObject();
            } else {
                envelope.addProperty("code", 200);
                envelope.addProperty("message", "");
                envelope.addProperty("redirect", "");
                envelope.add("value", value);
            }
        } catch (NotFound e) {
            envelope.addProperty("code", 120005);
            envelope.addProperty("message", e.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            envelope.addProperty("code", 400);
            envelope.addProperty("message", String.valueOf(e));
        }
        // The length is known before sending, so the response goes out with a fixed
        // Content-Length.
        byte[] out = new Gson().toJson(envelope).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    /** An image of the data set (images/NAME beside it), as PNG; 404 for a name it doesn't hold. */
    private static void sendImage(HttpExchange exchange, String name) throws IOException {
        // Only names made of word characters, dots and hyphens are looked up; a name with a slash
        // or any other character gets 404 without a look-up, just like an unknown file.
        InputStream in = name.matches("[\\w.-]+") ? EbookServer.class.getResourceAsStream("images/" + name) : null;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                png.write(buffer, 0, n);
            }
            in.close();
            // The type is set only when an image was found, and every image is sent as image/png.
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        }
        // A 404 is sent with length -1 and no body, so writing the empty buffer sends nothing.
        exchange.sendResponseHeaders(in == null ? 404 : 200, in == null ? -1 : png.size());
        exchange.getResponseBody().write(png.toByteArray());
        exchange.close();
    }

    /** The URL of an image of the data set by its file name; "" stays "". */
    private String imageUrl(JsonElement name) {
        return name == null || name.getAsString().isEmpty() ? "" : getBaseUrl() + "/images/" + name.getAsString();
    }

    /**
     * Adds URL-encoded name=value pairs to params, overwriting earlier keys. A text that starts
     * with "{" is JSON and is skipped whole, and a pair with no '=' or an empty name ("=x") is
     * dropped. URLDecoder turns '+' into a space, so "words=a+b" gives "a b".
     */
    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty() || form.startsWith("{")) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /**
     * Thrown by the look-ups for a missing record. It is a RuntimeException, so handle() has to
     * catch it before the general catch to answer code 120005 instead of 400.
     */
    private static final class NotFound extends RuntimeException {
        NotFound(String what) {
            super(what + " not found");
        }
    }

    // ---- endpoints ----

    private JsonElement answer(String path, Map<String, String> p, String uid) {
        // Creates the user's state first, so any request, even one for public data, registers its
        // uid. The switch then maps each normalized path to its view, and null means there is no
        // such endpoint.
        User user = user(uid);
        switch (path) {
            case "/homepage":
                return homepage(p);
            case "/book/detail":
                // An unknown id, or a missing one (which reads as 0 unless a book has that id),
                // throws NotFound.
                return detail(book(num(p, "id", 0)), user);
            case "/book/detail/batch":
                // Every id must exist: one unknown id turns the whole batch into NotFound.
                return withList("books", idsToBooks(longs(p.get("ids")), false, user));
            case "/book/catalog":
                // Without paging parameters the answer lists up to 1000 chapters from the first.
                return catalog(book(num(p, "id", 0)), (int) num(p, "offset", 0), (int) num(p, "count", 1000));
            case "/book/catalog_urls":
                return catalogUrls(book(num(p, "book_id", 0)), longs(p.get("catalog_ids")), uid);
            case "/book/recommend":
            case "/bookdetail/recommend":
                // Both paths give the same list, which is built from the request's book_id and
                // author_id.
                return withList("books", recommend(num(p, "book_id", 0), num(p, "author_id", 0)));
            case "/author/detail":
                return authorDetail(num(p, "id", 0), user);
            case "/category/list":
                return withList("groups", categoryGroups());
            case "/category/detail":
                return categoryDetail(num(p, "id", 0), p);
            case "/chart/list":
                return charts();
            case "/chart/detail":
                return page(chart(num(p, "id", 0)), p, "books");
            case "/booklist/detail":
                return booklist(num(p, "id", 0));
            case "/limit/groups":
                return groups("limit_groups", "limit_books", p);
            case "/special/groups":
                return groups("special_groups", "special_books", p);
            case "/limit/group/books":
                return page(groupBooks("limit_groups", num(p, "id", 0)), p, "books");
            case "/special/group/books":
                return page(groupBooks("special_groups", num(p, "id", 0)), p, "books");
            case "/limit/book/wish":
                return wish(num(p, "subject_id", 0), num(p, "book_id", 0), uid);
            case "/fullcut/books":
                return fullcut(num(p, "id", 0), p);
            case "/search/whole":
                return searchWhole(p);
            case "/search":
                return search(p.get("words"), (int) num(p, "count", 20));
            case "/search/suggest":
                return suggest(p.get("keyword"), p.get("session_id"));
            case "/search/hotword":
                return withList("words", hotwords((int) num(p, "channel", 0)));
            case "/search/hotword/all":
                return hotwordChannels();
            case "/book/comment/list":
                return commentList(num(p, "book_id", 0), p, uid);
            case "/book/comment/detail": // comment detail screen
                return commentDetail(num(p, "book_id", 0), num(p, "comment_id", 0), p, uid);
            case "/timeline/special_topic": // past topics screen
                return topicHistory(p);
            case "/book/comment/add":
                // The comment arrives as a JSON text in the form field comment and is parsed here.
                return addComment(new JsonParser().parse(p.get("comment")).getAsJsonObject(), uid);
            case "/book/comment/get":
                return detailComments(num(p, "book_id", 0), uid);
            case "/book/comment/reply":
                return addReply(new JsonParser().parse(p.get("reply")).getAsJsonObject(), uid);
            case "/book/comment/praise":
                return praise(new JsonParser().parse(p.get("praise")).getAsJsonObject());
            case "/book/comment/report": {
                // a reported comment, or the comment of a reported reply, must exist
                JsonObject report = new JsonParser().parse(p.get("report")).getAsJsonObject();
                // comment_type 1 names the comment itself through ref_id; any other type is a
                // reply, checked through ref_router_id. A missing comment throws NotFound before
                // anything is stored.
                findComment(report.get(report.get("comment_type").getAsInt() == 1 ? "ref_id" : "ref_router_id").getAsLong());
                // Keyed by the raw JSON of type and id, so type 1 on comment 7 gives "1:7". A
                // user's later report replaces their earlier one, so total counts distinct users.
                String key = report.get("comment_type") + ":" + report.get("ref_id");
                if (!reports.containsKey(key)) {
                    reports.put(key, new LinkedHashMap<>());
                }
                reports.get(key).put(uid, report);
                JsonObject value = result(1);
                value.addProperty("total", reports.get(key).size()); // how many users reported it
                return value;
            }
            case "/book/comment/delete":
                return deleteComment(num(p, "book_id", 0), num(p, "id", 0), uid);
            case "/recharge/package/list":
                return packages();
            case "/recharge/promotion_info":
                return obj("benefit", "");
            case "/voice/package": { // the speech plugin's packages newer than the ones the device has
                JsonArray packages = new JsonArray();
                for (String name : voiceFiles.keySet()) {
                    // The type comes from the file name: the .apk is the plugin (2), checked
                    // against sdk_version, and the zip is voice data (1), checked against
                    // voice_version. A device that sends neither gets both, since both default to
                    // 0.
                    int type = name.endsWith(".apk") ? 2 : 1;
                    long has = num(p, type == 2 ? "sdk_version" : "voice_version", 0);
                    if (has < VOICE_VERSION) {
                        byte[] file = voiceFiles.get(name);
                        JsonObject entry = new JsonObject();
                        entry.addProperty("type", type);
                        entry.addProperty("version", VOICE_VERSION);
                        entry.addProperty("download_url", getBaseUrl() + "/voice/files/" + name);
                        entry.addProperty("md5", md5(file));
                        entry.addProperty("size", file.length);
                        packages.add(entry);
                    }
                }
                return packages;
            }
            case "/system/time":
                // Milliseconds, unlike now(), which gives seconds.
                return new com.google.gson.JsonPrimitive(System.currentTimeMillis());
            case "/system/config":
                return obj("parameters", new JsonObject());
            case "/user/purchase/list":
                // Purchased ids with no book in the data set are left out rather than failing the
                // list.
                return page(idsToBooks(longs(user.record.get("purchased_books").toString()), true, user), p, "books");
            case "/user/purchase/book/count":
                return count(user.record.getAsJsonArray("purchased_books").size());
            case "/user/purchase/book/catalog":
                return orderRecord(user, num(p, "id", 0));
            case "/user/purchase/book/ids":
            case "/user/purchase/whole_paid/ids": {
                // Every purchase is of a whole book, so each id appears both in ids and as {id,
                // whole: true} in list.
                JsonArray ids = user.record.getAsJsonArray("purchased_books");
                JsonArray whole = new JsonArray();
                for (JsonElement id : ids) {
                    JsonObject paid = new JsonObject();
                    paid.add("id", id);
                    paid.addProperty("whole", true);
                    whole.add(paid);
                }
                JsonObject value = withList("ids", ids);
                value.add("list", whole);
                return value;
            }
            case "/user/book/currency":
                return currency(user);
            case "/user/book/currency/bill": // coin bills, newest first, and the coins by expiry
                return page(coinBills(user), p, "bills");
            case "/user/book/currency/detail": {
                JsonObject value = withList("details", user.record.getAsJsonArray("coin_details"));
                // server_date is in seconds.
                value.addProperty("server_date", now());
                return value;
            }
            case "/user/coupon/codes":
                return coupons(user, p);
            case "/user/message/list":
                return messages(user, p);
            case "/user/unread/message/count":
                return count(unread(user));
            case "/book/message/update":
                // Listed ids are marked read even when the record has no such message; unread()
                // and messages() count them only when a message matches. longs("[]") is empty, so
                // the loop below is what handles "[]".
                user.readMessages.addAll(longs(p.get("ids")));
                for (JsonElement message : "[]".equals(p.get("ids")) ? user.record.getAsJsonArray("messages") : new JsonArray()) {
                    user.readMessages.add(message.getAsJsonObject().get("id").getAsLong()); // "[]": all of them
                }
                return result(1);
            case "/recharge/order/create":
                return rechargeOrder(uid, p);
            case "/buy/charge_info": // the whole-book sheet: unsigned, as this server holds no key
                return settlement(user, p, java.util.Collections.singletonList(num(p, "bid", 0)));
            case "/buy/chapter": // chapters for the user's coins, unsigned: nothing taken; too few: the order that recharges the rest
                return buyChapters(user, uid, book(num(p, "bid", 0)), longs(p.get("cids")), p.get("sign_nonce"));
            case "/buy/settlement_info": // the cart sheet, likewise
                return settlement(user, p, longs(p.get("bids")));
            case "/copyright/appeal/add": { // a copyright appeal on a book, kept with the user who sent it
                JsonObject appeal = new JsonParser().parse(p.get("appealDetail")).getAsJsonObject();
                // Only checks that the book exists; an unknown one gives NotFound and nothing is
                // kept.
                book(appeal.get("book_id").getAsLong());
                user.appeals.add(appeal);
                return result(1);
            }
            case "/user/favorite":
            case "/user/attend":
                // /user/favorite and /user/attend keep separate sets, because the path is part of
                // the key.
                return favorite(user, path, p.get("type"), longs(p.get("id")), p.get("flag"));
            case "/user/favorite/batch": // answers true (the batch's value is a boolean)
                favorite(user, "/user/favorite", p.get("type"), longs(p.get("ids")), p.get("flag"));
                return new com.google.gson.JsonPrimitive(true);
            case "/user/favorite/ids":
            case "/user/attend/ids": {
                // Dropping "/ids" reaches the key the add used, e.g. "/user/attend/ids" reads
                // "/user/attend:type"; ids come in insertion order.
                List<Long> ids = new ArrayList<>(favorites(user, path.replace("/ids", ""), p.get("type")));
                JsonObject value = withList("ids", toArray(ids));
                value.addProperty("total", ids.size());
                return value;
            }
            case "/user/favorite/count":
                return count(favorites(user, "/user/favorite", p.get("type")).size());
            case "/user/favorite/list":
                // Type 2 ids are booklist ids. Any other type is listed as books, and a favourite
                // id with no book answers NotFound.
                if ("2".equals(p.get("type"))) { // the collected booklists
                    return page(favoriteBooklists(favorites(user, "/user/favorite", "2")), p, "booklists");
                }
                return page(idsToBooks(new ArrayList<>(favorites(user, "/user/favorite", p.get("type"))), false, user), p, "books");
            case "/cart/add/book": {
                // The book must exist; the stored item is a new object, so the cart fields added
                // to it leave the data set's book unchanged.
                JsonObject item = compact(book(num(p, "bid", 0)));
                item.addProperty("cart_time", now());
                for (String key : new String[]{"entry_type", "entry_name", "entry_id"}) {
                    if (p.containsKey(key)) {
                        item.addProperty(key, p.get(key));
                    }
                }
                // Keyed by book id: adding the same book again replaces the item with a new
                // cart_time and entry fields.
                user.cart.put(item.get("id").getAsLong(), item);
                JsonObject value = result(1);
                value.add("book", item);
                return value;
            }
            case "/cart/remove/book":
                // Ids not in the cart are ignored.
                for (Long id : longs(p.get("bids"))) {
                    user.cart.remove(id);
                }
                return result(1);
            case "/cart/books/list": {
                JsonArray list = new JsonArray();
                for (JsonObject item : user.cart.values()) {
                    list.add(item);
                }
                JsonObject value = withList("books", list);
                JsonArray offers = new JsonArray();
                // Every full-cut offer is listed, whatever the cart holds and whether or not it is
                // running; the book list is removed from a copy, so the data set keeps it.
                for (JsonElement offer : data.getAsJsonArray("fullcut")) {
                    JsonObject benefit = offer.getAsJsonObject().deepCopy();
                    benefit.remove("books");
                    offers.add(benefit);
                }
                value.add("benefit_infos", offers);
                return value;
            }
            case "/cart/books/count":
                return count(user.cart.size());
            case "/shelf/books":
                return shelf(user);
            case "/shelf/book/add":
            case "/shelf/upload_all":
                return shelfAdd(user, p.get("books"));
            case "/shelf/book/delete":
                // Ids not on the shelf are ignored, and lastOperateTime moves even when nothing
                // was removed.
                for (Long id : longs(p.get("books"))) {
                    user.shelf.remove(id);
                }
                user.lastOperateTime = now();
                return result(1);
            case "/shelf/report":
                return report(user, p);
            case "/shelf/book":
                return progress(user, num(p, "id", 0));
            case "/chapter/thought/add": {
                JsonObject thought = new JsonParser().parse(p.get("thought")).getAsJsonObject();
                // The id is minted here and overrides any id the client sent; the parsed parameter
                // itself is what gets stored.
                thought.addProperty("id", nextId++);
                thought.addProperty("update_time", now());
                user.thoughts.put(thought.get("id").getAsLong(), thought);
                JsonObject value = result(1);
                value.add("id", thought.get("id"));
                value.add("update_time", thought.get("update_time"));
                return value;
            }
            case "/chapter/thought/update": {
                int time = now();
                // Each sent thought replaces the stored one with the same id as a whole, or is
                // added if it is new; all of them get the same update_time.
                for (JsonElement element : new JsonParser().parse(p.get("thoughts")).getAsJsonArray()) {
                    JsonObject thought = element.getAsJsonObject();
                    thought.addProperty("update_time", time);
                    user.thoughts.put(thought.get("id").getAsLong(), thought);
                }
                JsonObject value = result(1);
                value.addProperty("update_time", time);
                return value;
            }
            case "/chapter/thought/summaries": {
                JsonArray list = new JsonArray();
                for (JsonObject thought : user.thoughts.values()) {
                    // Lists only the user's own thoughts on this book that are not deleted; the
                    // data set's and other users' thoughts are not included.
                    if (thought.get("book_id").getAsLong() == num(p, "book_id", 0) && thought.get("is_deleted").getAsInt() == 0) {
                        JsonObject item = obj("id", thought.get("id"));
                        item.add("update_time", thought.get("update_time"));
                        list.add(item);
                    }
                }
                return withList("thoughts", list);
            }
            case "/paragraph/thought/stat": { // each paragraph of a chapter with thoughts: others' public, the user's own
                // A TreeMap keyed by end_paragraph gives the paragraphs in ascending order.
                Map<Long, JsonObject> stats = new java.util.TreeMap<>();
                for (JsonObject thought : thoughts(num(p, "book_id", 0), uid, num(p, "hide_others", 0) == 1)) {
                    if (thought.get("chapter_id").getAsLong() == num(p, "chapter_id", 0)) {
                        // obj() stores a Long as text, so the paragraph is sent as "12", not 12.
                        JsonObject stat = stats.computeIfAbsent(thought.get("end_paragraph").getAsLong(), k -> obj("paragraph", k));
                        // Private thoughts go into private_thought_count and the rest into count;
                        // thoughts() has already kept private ones only for their writer. For
                        // example, paragraph 12 with another user's public note and the user's own
                        // private one gives count 1, private_thought_count 1 and has_own_thought
                        // true.
                        boolean own = uid.equals(thought.get("uid").getAsString()), hidden = flag(thought, "is_private");
                        stat.addProperty("count", (stat.has("count") ? stat.get("count").getAsInt() : 0) + (hidden ? 0 : 1));
                        stat.addProperty("private_thought_count", (stat.has("private_thought_count") ? stat.get("private_thought_count").getAsInt() : 0) + (hidden ? 1 : 0));
                        stat.addProperty("has_own_thought", own || (stat.has("has_own_thought") && stat.get("has_own_thought").getAsBoolean()));
                    }
                }
                JsonArray list = new JsonArray();
                stats.values().forEach(list::add);
                return withList("paragraphs", list);
            }
            case "/paragraph/thought/list": { // a paragraph's thoughts, newest first, and how many the book has
                JsonArray list = new JsonArray();
                List<JsonObject> all = thoughts(num(p, "book_id", 0), uid, num(p, "hide_others", 0) == 1);
                // Walks from the end of the order thoughts() gives, so later entries come first.
                // paragraph defaults to -1, which matches only a thought whose end_paragraph is
                // -1.
                for (int i = all.size() - 1; i >= 0; i--) {
                    JsonObject thought = all.get(i);
                    if (thought.get("chapter_id").getAsLong() == num(p, "chapter_id", 0)
                            && thought.get("end_paragraph").getAsLong() == num(p, "paragraph", -1)) {
                        list.add(bookThought(thought));
                    }
                }
                JsonObject value = withList("thoughts", list);
                // total counts all visible thoughts of the book, not just this paragraph's.
                value.addProperty("total", all.size());
                return value;
            }
            case "/book/thought/list": { // a book's thoughts in text order, size of them below (operate_type 1) or above start_id
                List<JsonObject> all = thoughts(num(p, "book_id", 0), uid, false);
                // Text order: by chapter, then by end_paragraph, with the id breaking ties.
                all.sort(java.util.Comparator.comparingLong((JsonObject t) -> t.get("chapter_id").getAsLong())
                        .thenComparingLong(t -> t.get("end_paragraph").getAsLong()).thenComparingLong(t -> t.get("id").getAsLong()));
                // at is the anchor. With start_id > 0 it is the index of that thought; otherwise
                // it is the first thought in or after chapter_id. When nothing matches, at ends at
                // the list size.
                int at = 0;
                while (at < all.size() && (num(p, "start_id", -1) > 0 ? all.get(at).get("id").getAsLong() != num(p, "start_id", -1)
                        : all.get(at).get("chapter_id").getAsLong() < num(p, "chapter_id", 0))) {
                    at++;
                }
                boolean below = num(p, "operate_type", 1) == 1;
                // Below starts after the anchor thought itself (or at the chapter's first
                // thought), and above takes the size thoughts before the anchor. With 10 thoughts,
                // the anchor at 4 and size 3, below gives indices 5 to 7 with has_more true (8 <
                // 10), and above gives 1 to 3 with has_more true (1 > 0).
                int from = below ? (num(p, "start_id", -1) > 0 ? at + 1 : at) : Math.max(0, at - (int) num(p, "size", 20));
                int to = below ? Math.min(all.size(), from + (int) num(p, "size", 20)) : at;
                JsonArray list = new JsonArray();
                for (int i = from; i < to; i++) {
                    list.add(bookThought(all.get(i)));
                }
                JsonObject value = withList("thoughts", list);
                value.addProperty("has_more", below ? to < all.size() : from > 0);
                return value;
            }
            default:
                if (path.startsWith("/content/")) {
                    // a paid chapter's text only by the key handed to a user who bought it; else its opening
                    String[] parts = path.split("/");
                    // The path splits into "", "content", book id and chapter id; unknown ids give
                    // NotFound and non-numeric ones 400.
                    JsonObject chapter = chapter(book(Long.parseLong(parts[2])), Long.parseLong(parts[3]));
                    String content = chapter.get("content").getAsString();
                    // A free chapter is always whole; a paid one needs the key query parameter to
                    // map to exactly this "book/chapter" path.
                    boolean whole = chapter.get("price").getAsInt() == 0
                            || (parts[2] + "/" + parts[3]).equals(contentKeys.get(p.get("key")));
                    // Otherwise only the text before the first newline is sent: "Line one\nLine
                    // two" gives "Line one", and a text without a newline is sent whole.
                    return obj("content", whole || content.indexOf('\n') < 0 ? content : content.substring(0, content.indexOf('\n')));
                }
                // Unknown paths fall through to null, which handle() answers with 404.
                return null;
        }
    }

    // ---- look-ups and views ----

    private static boolean flag(JsonObject object, String key) {
        // True only for a present field equal to 1; a missing field counts as 0.
        return object.has(key) && object.get(key).getAsInt() == 1;
    }

    /**
     * The thoughts on a book (notes, not underlines): the data set's and those the users sent, not
     * deleted, in the order written; a private one only for its writer, with hideOthers only the user's own.
     */
    private List<JsonObject> thoughts(long bookId, String uid, boolean hideOthers) {
        // The data set's thoughts are added as they are and the users' ones as copies stamped with
        // the writer's uid (the key in users), so filtering never changes stored state.
        List<JsonObject> all = new ArrayList<>();
        data.getAsJsonArray("thoughts").forEach(thought -> all.add(thought.getAsJsonObject()));
        users.forEach((writer, user) -> user.thoughts.values().forEach(thought -> {
            JsonObject copy = thought.deepCopy();
            copy.addProperty("uid", writer);
            all.add(copy);
        }));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject thought : all) {
            boolean own = uid.equals(thought.get("uid").getAsString());
            // Highlights (is_highlight 1) are left out. For anyone but the writer, a thought is
            // hidden when it is private or when hideOthers is set.
            if (thought.get("book_id").getAsLong() == bookId && !flag(thought, "is_deleted") && !flag(thought, "is_highlight")
                    && (own || !flag(thought, "is_private") && !hideOthers)) {
                list.add(thought);
            }
        }
        return list;
    }

    /** A thought as the thought lists show it: its text, the part of the book it is on, its writer. */
    private JsonObject bookThought(JsonObject thought) {
        JsonObject item = thought.deepCopy();
        // The stored uid is text and user_id is sent as a number, so a thought whose uid is not
        // numeric fails the request with 400.
        item.addProperty("user_id", Long.parseLong(thought.get("uid").getAsString()));
        // A thought without a user_name takes its uid as the name.
        if (!item.has("user_name")) {
            item.addProperty("user_name", thought.get("uid").getAsString());
        }
        // The book must exist, or the whole list fails with NotFound.
        item.addProperty("book_title", book(thought.get("book_id").getAsLong()).get("name").getAsString());
        return item;
    }

    /**
     * Gets or creates the state of a uid. A new user starts from an empty record (no purchases, 0
     * coins, no bills, coupons or messages). If the data set has a user with this uid, a deep copy
     * of that record is used instead, so later changes never reach the data set. Messages marked
     * is_read there start as read.
     */
    private User user(String uid) {
        User user = users.get(uid);
        if (user == null) {
            user = new User();
            user.record = new JsonParser().parse("{purchased_books: [], currency: 0, coin_bills: [], coin_details: [],"
                    + " coupons: [], messages: []}").getAsJsonObject();
            for (JsonElement record : data.getAsJsonArray("users")) {
                // If the data set lists a uid twice, the last record wins.
                if (record.getAsJsonObject().get("uid").getAsString().equals(uid)) {
                    user.record = record.getAsJsonObject().deepCopy();
                }
            }
            for (JsonElement message : user.record.getAsJsonArray("messages")) { // read before: is_read in the data set
                if (message.getAsJsonObject().get("is_read").getAsInt() == 1) {
                    user.readMessages.add(message.getAsJsonObject().get("id").getAsLong());
                }
            }
            users.put(uid, user);
        }
        return user;
    }

    /**
     * A missing or empty value gives fallback and surrounding spaces are trimmed; text that is not
     * a whole number throws, and the request answers 400.
     */
    private static long num(Map<String, String> p, String key, long fallback) {
        String value = p.get(key);
        return value == null || value.isEmpty() ? fallback : Long.parseLong(value.trim());
    }

    /**
     * Seconds since the epoch as an int; /system/time and coupons() use milliseconds instead.
     */
    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** Ids from "1,2", "[1,2]" or a JSON list of objects with "id" / "book_id". */
    private static List<Long> longs(String text) {
        // "3, 5" gives [3, 5], and "[3,5]" gives the same. [{"book_id":7},{"id":9}] gives [7, 9],
        // with book_id taken before id. Null or blank gives an empty list, and a part that is not
        // a number throws, which answers 400.
        List<Long> ids = new ArrayList<>();
        if (text == null || text.trim().isEmpty()) {
            return ids;
        }
        String trimmed = text.trim();
        if (!trimmed.startsWith("[")) {
            for (String part : trimmed.split(",")) {
                ids.add(Long.parseLong(part.trim()));
            }
            return ids;
        }
        for (JsonElement element : new JsonParser().parse(trimmed).getAsJsonArray()) {
            if (element.isJsonObject()) {
                JsonObject object = element.getAsJsonObject();
                ids.add(object.has("book_id") ? object.get("book_id").getAsLong() : object.get("id").getAsLong());
            } else {
                ids.add(element.getAsLong());
            }
        }
        return ids;
    }

    /**
     * The look-up the endpoints use to require that a book exists; it throws NotFound otherwise.
     */
    private JsonObject book(long id) {
        JsonObject book = books.get(id);
        if (book == null) {
            throw new NotFound("book " + id);
        }
        return book;
    }

    /**
     * A linear search through the book's chapters; an unknown id throws NotFound.
     */
    private JsonObject chapter(JsonObject book, long chapterId) {
        for (JsonElement chapter : book.getAsJsonArray("chapters")) {
            if (chapter.getAsJsonObject().get("id").getAsLong() == chapterId) {
                return chapter.getAsJsonObject();
            }
        }
        throw new NotFound("chapter " + chapterId);
    }

    private JsonObject author(long id) {
        for (JsonElement author : data.getAsJsonArray("authors")) {
            if (author.getAsJsonObject().get("id").getAsLong() == id) {
                return author.getAsJsonObject();
            }
        }
        throw new NotFound("author " + id);
    }

    /** The book as a list item: every field but the chapters, plus its chapter count. */
    private JsonObject compact(JsonObject book) {
        // A new top-level object that shares the book's field values, so adding keys to it leaves
        // the data set's book as it was. A book with 12 chapters gets catalog_total 12.
        JsonObject compact = new JsonObject();
        for (Map.Entry<String, JsonElement> field : book.entrySet()) {
            if (!field.getKey().equals("chapters")) {
                compact.add(field.getKey(), field.getValue());
            }
        }
        compact.addProperty("catalog_total", book.getAsJsonArray("chapters").size());
        return compact;
    }

    private JsonObject detail(JsonObject book, User user) {
        JsonObject detail = compact(book);
        // word_total is the number of characters in all chapter texts: chapters of 1200 and 800
        // characters give 2000.
        int words = 0;
        for (JsonElement chapter : book.getAsJsonArray("chapters")) {
            words += chapter.getAsJsonObject().get("content").getAsString().length();
        }
        detail.addProperty("word_total", words);
        JsonArray authors = new JsonArray();
        authors.add(author(book.get("author_id").getAsLong()));
        detail.add("authors", authors);
        // collect tells whether the book is among the user's type-1 favourites.
        detail.addProperty("collect", favorites(user, "/user/favorite", "1").contains(book.get("id").getAsLong()));
        int now = now();
        // If several running offers list the book, the last one in the data set wins, because each
        // overwrites the fields. Times are in seconds, with the start inclusive and the end
        // exclusive.
        for (JsonElement element : data.getAsJsonArray("fullcut")) { // a running full-cut offer that lists the book
            JsonObject offer = element.getAsJsonObject();
            if (offer.getAsJsonArray("books").contains(book.get("id")) && offer.get("start_time").getAsInt() <= now
                    && now < offer.get("end_time").getAsInt()) {
                detail.add("benefit_id", offer.get("id"));
                detail.add("fullcut_type", offer.get("type"));
                detail.add("fullcut_name", offer.get("name"));
                detail.add("fullcut_background_color", offer.get("background_color"));
                detail.add("fullcut_start_time", offer.get("start_time"));
                detail.add("fullcut_end_time", offer.get("end_time"));
            }
        }
        return detail;
    }

    /**
     * Keeps the order of ids, duplicates included. With skipMissing false an unknown id throws
     * NotFound for the whole list; with true it is left out.
     */
    private JsonArray idsToBooks(List<Long> ids, boolean skipMissing, User user) {
        JsonArray list = new JsonArray();
        for (Long id : ids) {
            if (!skipMissing || books.containsKey(id)) {
                list.add(compact(book(id)));
            }
        }
        return list;
    }

    /**
     * For id lists held in the data set; books that are missing are always skipped.
     */
    private JsonArray idsToBooks(JsonArray ids) {
        List<Long> list = new ArrayList<>();
        for (JsonElement id : ids) {
            list.add(id.getAsLong());
        }
        return idsToBooks(list, true, null);
    }

    private static JsonArray toArray(List<Long> ids) {
        JsonArray array = new JsonArray();
        for (Long id : ids) {
            array.add(id);
        }
        return array;
    }

    private static JsonObject withList(String key, JsonArray list) {
        JsonObject value = new JsonObject();
        value.add(key, list);
        return value;
    }

    /**
     * A JsonElement is stored as it is and anything else as its text, so obj("paragraph", 12L)
     * gives {"paragraph": "12"}.
     */
    private static JsonObject obj(String key, Object value) {
        JsonObject object = new JsonObject();
        if (value instanceof JsonElement) {
            object.add(key, (JsonElement) value);
        } else {
            object.addProperty(key, String.valueOf(value));
        }
        return object;
    }

    private static String md5(byte[] file) {
        try {
            return new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(file)).toString(16);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject result(int result) {
        JsonObject value = new JsonObject();
        value.addProperty("result", result);
        return value;
    }

    /**
     * The same number goes under both field names, total and count.
     */
    private static JsonObject count(int total) {
        JsonObject value = new JsonObject();
        value.addProperty("total", total);
        value.addProperty("count", total);
        return value;
    }

    /** {total, <key>: the offset/count slice of the list}. */
    private static JsonObject page(JsonArray all, Map<String, String> p, String key) {
        int offset = (int) num(p, "offset", 0);
        int count = (int) num(p, "count", all.size());
        JsonArray slice = new JsonArray();
        // The slice stops at the list's end or at offset + count, whichever comes first. An offset
        // past the end gives an empty slice while total stays the full size: 7 items with offset 5
        // and count 5 give items 5 and 6, total 7.
        for (int i = offset; i < Math.min(all.size(), offset + count); i++) {
            slice.add(all.get(i));
        }
        JsonObject value = withList(key, slice);
        value.addProperty("total", all.size());
        return value;
    }

    /**
     * Answers the first homepage of the data set whose channel matches (default 0), or NotFound.
     * Recommendations are paged, but each idx is the place in the full list before paging, and
     * their book ids become compact books, with unknown ones skipped.
     */
    private JsonObject homepage(Map<String, String> p) {
        int channel = (int) num(p, "channel", 0);
        for (JsonElement element : data.getAsJsonArray("homepage")) {
            JsonObject page = element.getAsJsonObject();
            if (page.get("channel").getAsInt() != channel) {
                continue;
            }
            JsonArray recommendations = new JsonArray();
            int idx = 0;
            for (JsonElement r : page.getAsJsonArray("recommendations")) {
                JsonObject recommend = r.getAsJsonObject().deepCopy();
                recommend.add("books", idsToBooks(recommend.getAsJsonArray("books")));
                recommend.addProperty("books_num", recommend.getAsJsonArray("books").size());
                recommend.addProperty("idx", idx++);
                recommendations.add(recommend);
            }
            JsonObject value = page(recommendations, p, "recommendations");
            JsonArray banners = new JsonArray();
            for (JsonElement b : page.getAsJsonArray("banners")) {
                JsonObject banner = b.getAsJsonObject().deepCopy();
                banner.addProperty("image", imageUrl(banner.get("image")));
                // idx is the banner's position among the banners, and banner images become server
                // URLs.
                banner.addProperty("idx", banners.size());
                banners.add(banner);
            }
            value.add("banners", banners);
            value.add("banner_ads", new JsonArray());
            JsonArray entries = new JsonArray();
            for (JsonElement e : page.getAsJsonArray("entries")) { // {name, type: the screen a tap opens, icon}
                JsonObject entry = e.getAsJsonObject().deepCopy();
                entry.addProperty("icon", imageUrl(entry.get("icon")));
                entry.addProperty("idx", entries.size());
                entries.add(entry);
            }
            value.add("entries", entries);
            JsonObject extensions = new JsonObject();
            // For limit and special groups of the channel, the first match of each kind wins, and
            // a kind with no group for the channel is left out. Chart groups are listed for every
            // channel.
            for (String kind : new String[] {"limit", "special"}) { // the channel's first group of each kind
                for (JsonElement group : data.getAsJsonArray(kind + "_groups")) {
                    if (group.getAsJsonObject().get("channel").getAsInt() == channel && !extensions.has(kind)) {
                        extensions.add(kind, named(group.getAsJsonObject()));
                    }
                }
            }
            JsonArray charts = new JsonArray();
            for (JsonElement group : data.getAsJsonArray("chart_groups")) {
                charts.add(named(group.getAsJsonObject()));
            }
            extensions.add("charts", charts);
            value.add("extensions", extensions);
            return value;
        }
        throw new NotFound("channel " + channel);
    }

    /**
     * Takes the id, the name (or the title when there is no name) and the background colour.
     */
    private static JsonObject named(JsonObject source) {
        JsonObject named = new JsonObject();
        named.add("id", source.get("id"));
        named.add("name", source.has("name") ? source.get("name") : source.get("title"));
        named.add("background_color", source.get("background_color"));
        return named;
    }

    private JsonObject catalog(JsonObject book, int offset, int count) {
        JsonArray chapters = book.getAsJsonArray("chapters");
        JsonArray catalogs = new JsonArray();
        // Prices [0, 0, 5, 0] give free 2: the fourth chapter is free but not leading, so it is
        // not counted. Entries carry a 1-based idx and are paged by offset and count, while total
        // and free cover the whole book.
        int free = 0;
        for (int i = 0; i < chapters.size(); i++) {
            JsonObject chapter = chapters.get(i).getAsJsonObject();
            int price = chapter.get("price").getAsInt();
            free += price == 0 && free == i ? 1 : 0; // the leading free chapters: the program reads idx <= free as free
            if (i < offset || i >= offset + count) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("cid", chapter.get("id").getAsString());
            item.add("id", chapter.get("id"));
            item.add("name", chapter.get("name"));
            item.add("bid", book.get("id"));
            item.add("cbid", book.get("cp_book_id"));
            item.add("time", book.get("time"));
            item.addProperty("volumn", "");
            // paid and price come from the chapter's price alone, not from any purchase by the
            // user.
            item.addProperty("paid", price > 0);
            item.addProperty("price", price);
            item.addProperty("idx", i + 1);
            item.addProperty("word_total", chapter.get("content").getAsString().length());
            item.addProperty("summary", "");
            item.addProperty("cp", String.valueOf(book.get("cp_id").getAsInt()));
            catalogs.add(item);
        }
        JsonObject value = withList("catalogs", catalogs);
        value.addProperty("total", chapters.size());
        value.addProperty("free", free);
        return value;
    }

    /** The content URLs of chapters: a paid one carries a key to its whole text only for a signed-in user who bought the book or the chapter. */
    private JsonObject catalogUrls(JsonObject book, List<Long> chapterIds, String uid) {
        JsonArray urls = new JsonArray();
        boolean bought = false;
        // bought means the book's id is in the user's purchased_books.
        for (JsonElement id : user(uid).record.getAsJsonArray("purchased_books")) {
            bought |= id.getAsLong() == book.get("id").getAsLong();
        }
        for (Long chapterId : chapterIds) {
            String path = book.get("id").getAsLong() + "/" + chapterId;
            String key = "";
            // A free chapter gets no key, since its text is served whole anyway.
            if (chapter(book, chapterId).get("price").getAsInt() > 0 && bought) {
                // Each URL gets a fresh key on each call. substring(5) drops "?key=", so
                // contentKeys maps the bare UUID to "bookId/chapterId", the form the content path
                // check rebuilds. Keys stay in the map for the run, so a key works again later.
                key = "?key=" + UUID.randomUUID();
                contentKeys.put(key.substring(5), path);
            }
            JsonObject pair = new JsonObject();
            pair.addProperty("catalog_id", chapterId);
            // The URL goes through /api/content/..., which handle() strips to /content/...; an
            // unknown chapter id throws NotFound before any URL is added.
            pair.addProperty("url", getBaseUrl() + "/api/content/" + path + key);
            urls.add(pair);
        }
        JsonObject value = withList("urls", urls);
        value.addProperty("duration", 3600);
        value.addProperty("provider_type", 100);
        return value;
    }

    /** Other books of the same author first, then of the same category. */
    private JsonArray recommend(long bookId, long authorId) {
        // source is null for an unknown book id, and then only the same-author pass runs. authorId
        // comes from the request, not from the book.
        JsonObject source = books.get(bookId);
        JsonArray list = new JsonArray();
        for (JsonObject book : books.values()) {
            if (book.get("id").getAsLong() != bookId && book.get("author_id").getAsLong() == authorId) {
                list.add(compact(book));
            }
        }
        // The second pass skips the first pass's author, so no book is listed twice.
        for (JsonObject book : books.values()) {
            if (source != null && book.get("id").getAsLong() != bookId && book.get("author_id").getAsLong() != authorId
                    && book.get("category_id").equals(source.get("category_id"))) {
                list.add(compact(book));
            }
        }
        return list;
    }

    private JsonObject authorDetail(long id, User user) {
        JsonObject value = author(id).deepCopy();
        JsonArray list = new JsonArray();
        for (JsonObject book : books.values()) {
            if (book.get("author_id").getAsLong() == id) {
                list.add(compact(book));
            }
        }
        value.add("books", list);
        value.addProperty("count", list.size());
        // attend looks in the user's "/user/attend" set of type 2.
        value.addProperty("attend", favorites(user, "/user/attend", "2").contains(id));
        return value;
    }

    /**
     * The category's books as the filter asks: end_status and free_type (-1 all; 0 serial or charged, 1 finished or
     * free), third_category_id (0 all, else that sub-category's), sub_condition 1 best sellers first (else the data
     * set's order, the overall sort).
     */
    private JsonObject categoryDetail(long id, Map<String, String> p) {
        List<JsonObject> found = new ArrayList<>();
        String end = p.get("end_status");
        long free = num(p, "free_type", -1);
        long third = num(p, "third_category_id", 0);
        // A book without third_category_id matches only when no sub-category is asked for.
        // end_status is compared as text, so "1" matches 1.
        for (JsonObject book : books.values()) {
            if (book.get("category_id").getAsLong() == id
                    && (end == null || end.equals("-1") || end.equals(book.get("end_status").getAsString()))
                    && (free == -1 || free == (isFree(book) ? 1 : 0))
                    && (third == 0 || book.has("third_category_id") && book.get("third_category_id").getAsLong() == third)) {
                found.add(book);
            }
        }
        if (num(p, "sub_condition", 0) == 1) {
            // Sales descending; List.sort is stable, so books with equal sales keep the data-set
            // order.
            found.sort((a, b) -> Integer.compare(b.get("sales").getAsInt(), a.get("sales").getAsInt()));
        }
        JsonArray list = new JsonArray();
        for (JsonObject book : found) {
            list.add(compact(book));
        }
        return page(list, p, "books");
    }

    /** Free as the program reckons it: free for all, priced 0, or free for a limited time that runs now. */
    private static boolean isFree(JsonObject book) {
        // Type 3 counts only while limit_time_begin < now < limit_time_end, both bounds exclusive
        // and in seconds. Without limit_time_end a type-3 book is free only when its price is 0.
        int type = book.get("free_type").getAsInt();
        long now = now();
        return type == 1 || book.get("current_total_price").getAsInt() == 0 || type == 3 && book.has("limit_time_end")
                && book.get("limit_time_begin").getAsLong() < now && now < book.get("limit_time_end").getAsLong();
    }

    /** The category groups, each category's icon served as an image of the data set. */
    private JsonArray categoryGroups() {
        // Works on a deep copy, so the data set keeps the bare icon names for the next call.
        JsonArray groups = data.getAsJsonArray("groups").deepCopy();
        for (JsonElement group : groups) {
            for (JsonElement category : group.getAsJsonObject().getAsJsonArray("categories")) {
                category.getAsJsonObject().addProperty("icon", imageUrl(category.getAsJsonObject().get("icon")));
            }
        }
        return groups;
    }

    private JsonObject charts() {
        JsonArray groups = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("chart_groups")) {
            JsonObject group = element.getAsJsonObject().deepCopy();
            JsonArray charts = new JsonArray();
            for (JsonElement chart : group.getAsJsonArray("charts")) {
                charts.add(named(chart.getAsJsonObject()));
            }
            group.add("charts", charts);
            group.addProperty("cover_image", imageUrl(group.get("cover_image")));
            // Each group also carries the books of its first chart, read from the data set's
            // entry, with unknown ids skipped.
            group.add("books", idsToBooks(element.getAsJsonObject().getAsJsonArray("charts").get(0)
                    .getAsJsonObject().getAsJsonArray("books")));
            groups.add(group);
        }
        return withList("groups", groups);
    }

    /**
     * Chart ids are searched across all groups, and unknown book ids on a chart are skipped.
     */
    private JsonArray chart(long id) {
        for (JsonElement group : data.getAsJsonArray("chart_groups")) {
            for (JsonElement chart : group.getAsJsonObject().getAsJsonArray("charts")) {
                if (chart.getAsJsonObject().get("id").getAsLong() == id) {
                    return idsToBooks(chart.getAsJsonObject().getAsJsonArray("books"));
                }
            }
        }
        throw new NotFound("chart " + id);
    }

    private JsonObject booklist(long id) {
        for (JsonElement element : data.getAsJsonArray("booklists")) {
            if (element.getAsJsonObject().get("id").getAsLong() == id) {
                // A deep copy, so callers such as favoriteBooklists can remove fields without
                // touching the data set.
                JsonObject value = element.getAsJsonObject().deepCopy();
                value.add("books", idsToBooks(value.getAsJsonArray("books")));
                return value;
            }
        }
        throw new NotFound("booklist " + id);
    }

    /** The groups of the channel asked for (all of them when none is). */
    private JsonObject groups(String key, String booksKey, Map<String, String> p) {
        JsonArray groups = new JsonArray();
        int now = now();
        for (JsonElement element : data.getAsJsonArray(key)) {
            JsonObject group = element.getAsJsonObject().deepCopy();
            // With a channel parameter only that channel's groups are listed; without one, all of
            // them.
            if (p.containsKey("channel") && group.get("channel").getAsLong() != num(p, "channel", 0)) {
                continue;
            }
            group.add(booksKey, idsToBooks(group.getAsJsonArray("books")));
            group.remove("books");
            if (group.has("wish_books")) {
                JsonArray wished = idsToBooks(group.getAsJsonArray("wish_books"));
                for (JsonElement book : wished) {
                    // wish_count is the number of distinct users who wished, read under the same
                    // "group:book" key that wish() writes.
                    Set<String> by = wishes.get(group.get("id") + ":" + book.getAsJsonObject().get("id"));
                    book.getAsJsonObject().addProperty("wish_count", by == null ? 0 : by.size());
                }
                group.add("wish_books", wished);
            }
            group.addProperty("server_time", now);
            group.add("subject_id", group.get("id")); // the topic list of the group: /limit|special/group/books?id=
            // the group page shows the first "shown" books; the topic list has them all
            JsonArray all = group.getAsJsonArray(booksKey);
            // With 8 books and shown 4, has_more is true and the last 4 are dropped; without shown
            // all are kept and has_more is false.
            int shown = group.has("shown") ? group.get("shown").getAsInt() : all.size();
            group.addProperty("has_more", all.size() > shown);
            while (all.size() > shown) {
                all.remove(all.size() - 1);
            }
            group.remove("shown");
            groups.add(group);
        }
        return withList("groups", groups);
    }

    /** A user's wish for a wish book of a free group: kept once per user; false for a repeat or a book the group doesn't offer. */
    private JsonObject wish(long subjectId, long bookId, String uid) {
        for (JsonElement group : data.getAsJsonArray("limit_groups")) {
            JsonObject g = group.getAsJsonObject();
            // Only free (limit) groups that list the book among their wish_books accept a wish.
            // Set.add gives true the first time a uid wishes and false on a repeat.
            if (g.get("id").getAsLong() == subjectId && g.has("wish_books") && g.getAsJsonArray("wish_books").contains(new com.google.gson.JsonPrimitive(bookId))) {
                String key = subjectId + ":" + bookId;
                if (!wishes.containsKey(key)) {
                    wishes.put(key, new LinkedHashSet<>());
                }
                return obj("result", new com.google.gson.JsonPrimitive(wishes.get(key).add(uid)));
            }
        }
        return obj("result", new com.google.gson.JsonPrimitive(false));
    }

    /**
     * key picks the limit or the special groups.
     */
    private JsonArray groupBooks(String key, long id) {
        for (JsonElement group : data.getAsJsonArray(key)) {
            if (group.getAsJsonObject().get("id").getAsLong() == id) {
                return idsToBooks(group.getAsJsonObject().getAsJsonArray("books"));
            }
        }
        throw new NotFound("group " + id);
    }

    private JsonObject fullcut(long id, Map<String, String> p) {
        for (JsonElement element : data.getAsJsonArray("fullcut")) {
            JsonObject offer = element.getAsJsonObject();
            // id 0, which is also what a missing id reads as, answers the first offer in the data
            // set.
            if (offer.get("id").getAsLong() == id || id == 0) {
                JsonObject value = page(idsToBooks(offer.getAsJsonArray("books")), p, "books");
                JsonObject benefit = offer.deepCopy();
                benefit.remove("books");
                value.add("benefit_info", benefit);
                // server_time is in seconds, like the offer's start and end.
                value.addProperty("server_time", now());
                return value;
            }
        }
        throw new NotFound("full-cut offer " + id);
    }

    /**
     * A case-insensitive substring search over name, author, summary and tags joined by spaces. A
     * null or empty keyword matches nothing, and results keep the data-set order.
     */
    private List<JsonObject> matches(String keyword) {
        List<JsonObject> found = new ArrayList<>();
        String k = keyword == null ? "" : keyword.toLowerCase(Locale.ROOT);
        for (JsonObject book : books.values()) {
            String text = (book.get("name").getAsString() + " " + book.get("author").getAsString() + " "
                    + book.get("summary").getAsString() + " " + book.get("tags").getAsString()).toLowerCase(Locale.ROOT);
            if (!k.isEmpty() && text.contains(k)) {
                found.add(book);
            }
        }
        return found;
    }

    private JsonObject searchWhole(Map<String, String> p) {
        JsonArray items = new JsonArray();
        for (JsonObject book : matches(p.get("keyword"))) {
            JsonObject item = new JsonObject();
            item.addProperty("id", book.get("id").getAsString());
            item.add("cover", book.get("image"));
            item.add("title", book.get("name"));
            item.add("owner", book.get("author"));
            item.addProperty("source", "MZ"); // an in-app book result, as SearchContentFragment keeps it
            item.addProperty("link", "book/" + book.get("id").getAsLong());
            item.addProperty("link_type", "APP");
            items.add(item);
        }
        int page = (int) num(p, "page", 1);
        int limit = (int) num(p, "limit", 20);
        Map<String, String> paging = new HashMap<>();
        // page is 1-based, and anything below 1 counts as 1: page 3 with limit 10 gives offset 20
        // and count 10.
        paging.put("offset", String.valueOf(Math.max(0, page - 1) * limit));
        paging.put("count", String.valueOf(limit));
        JsonObject ebook = page(items, paging, "items");
        ebook.add("rules", data.get("search_rules"));
        JsonObject value = new JsonObject();
        value.add("ebook", ebook);
        return value;
    }

    /** Up to count matching books, and the authors whose name holds the words. */
    private JsonObject search(String words, int count) {
        JsonArray found = new JsonArray();
        for (JsonObject book : matches(words)) {
            found.add(compact(book));
        }
        // total counts every match, while only the first count books are listed; author matches
        // are not limited by count.
        JsonObject value = page(found, java.util.Collections.singletonMap("count", String.valueOf(count)), "books");
        JsonArray authors = new JsonArray();
        for (JsonElement author : data.getAsJsonArray("authors")) {
            String name = author.getAsJsonObject().get("name").getAsString().toLowerCase(Locale.ROOT);
            if (words != null && !words.isEmpty() && name.contains(words.toLowerCase(Locale.ROOT))) {
                authors.add(author);
            }
        }
        value.add("authors", authors);
        return value;
    }

    private JsonObject suggest(String keyword, String session) {
        JsonArray items = new JsonArray();
        Set<String> tips = new LinkedHashSet<>();
        // Tips are the names and authors of matching books, each listed once and kept only if the
        // tip itself contains the keyword. A null keyword matches nothing, so the loop below never
        // reads it.
        for (JsonObject book : matches(keyword)) {
            tips.add(book.get("name").getAsString());
            tips.add(book.get("author").getAsString());
        }
        for (String tip : tips) {
            if (tip.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) {
                items.add(obj("tip", tip));
            }
        }
        JsonObject value = withList("items", items);
        // Each call advances nextId for the search id, and once more when a new session id is
        // minted.
        value.addProperty("search_id", "s" + (nextId++));
        // the search session the user's client sent, else a new one
        value.addProperty("session_id", session == null || session.isEmpty() ? "session" + (nextId++) : session);
        value.add("rules", data.get("search_rules"));
        return value;
    }

    private JsonArray hotwords(int channel) {
        for (JsonElement element : data.getAsJsonArray("hotwords")) {
            if (element.getAsJsonObject().get("channel").getAsInt() == channel) {
                // The first entry for the channel wins, and an unknown channel gives an empty
                // list. The data set's own array is returned, not a copy.
                return element.getAsJsonObject().getAsJsonArray("words");
            }
        }
        return new JsonArray();
    }

    private JsonObject hotwordChannels() {
        return withList("channels", data.getAsJsonArray("hotwords"));
    }

    // ---- comments ----

    private List<JsonObject> commentsOf(long bookId) {
        // Requires the book to exist first, so comments can only attach to known books.
        book(bookId);
        List<JsonObject> list = comments.get(bookId);
        if (list == null) {
            list = new ArrayList<>();
            comments.put(bookId, list);
        }
        return list;
    }

    /** The comment (or reply) as this user sees it: is_author 1 on the user's own, with its replies likewise. */
    private static JsonObject seenBy(JsonObject comment, String uid) {
        JsonObject seen = comment.deepCopy();
        // The anonymous uid "0" is never the author, even of comments it wrote. is_author is set
        // on a copy, so stored comments stay unchanged.
        seen.addProperty("is_author", !"0".equals(uid) && seen.get("user_id").getAsString().equals(uid) ? 1 : 0);
        if (seen.has("replies")) {
            JsonArray replies = new JsonArray();
            for (JsonElement reply : seen.getAsJsonArray("replies")) {
                replies.add(seenBy(reply.getAsJsonObject(), uid));
            }
            seen.add("replies", replies);
        }
        return seen;
    }

    /** Newest first; the selected ones are those with at least one praise. */
    private JsonObject commentList(long bookId, Map<String, String> p, String uid) {
        JsonArray latest = new JsonArray();
        JsonArray selected = new JsonArray();
        List<JsonObject> list = commentsOf(bookId);
        // Walks from the end, so the newest comes first. Only the latest list is paged; selected
        // is sent whole.
        for (int i = list.size() - 1; i >= 0; i--) {
            latest.add(seenBy(list.get(i), uid));
            if (list.get(i).get("praise_count").getAsInt() > 0) {
                selected.add(seenBy(list.get(i), uid));
            }
        }
        JsonObject value = page(latest, p, "latest_comments");
        value.add("selected_comments", selected);
        return value;
    }

    private JsonObject addComment(JsonObject param, String uid) {
        long bookId = param.get("book_id").getAsLong();
        JsonObject comment = new JsonObject();
        long id = nextId++;
        comment.addProperty("id", id);
        comment.add("content", param.get("content"));
        comment.add("star", param.get("star"));
        comment.addProperty("comment_time", now());
        // uid must be numeric: a non-numeric one answers 400 before the comment is stored.
        comment.addProperty("user_id", Long.parseLong(uid));
        comment.addProperty("user_name", "user" + uid);
        comment.addProperty("praise_count", 0);
        comment.addProperty("reply_count", 0);
        comment.add("replies", new JsonArray());
        // Appended last, so the lists that read from the end show it first.
        commentsOf(bookId).add(comment);
        JsonObject value = result(1);
        value.addProperty("comment_id", id);
        return value;
    }

    /** The newest comments of a book for its detail page (at most three) and how many it has. */
    private JsonObject detailComments(long bookId, String uid) {
        List<JsonObject> list = commentsOf(bookId);
        JsonArray newest = new JsonArray();
        // Walks from the newest and stops after three.
        for (int i = list.size() - 1; i >= 0 && newest.size() < 3; i--) {
            newest.add(seenBy(list.get(i), uid));
        }
        JsonObject value = withList("comments", newest);
        value.addProperty("total", list.size());
        return value;
    }

    private JsonObject findComment(long commentId) {
        // Searches the top-level comments of every book; replies are not found here.
        for (List<JsonObject> list : comments.values()) {
            for (JsonObject comment : list) {
                if (comment.get("id").getAsLong() == commentId) {
                    return comment;
                }
            }
        }
        throw new NotFound("comment " + commentId);
    }

    private JsonObject addReply(JsonObject param, String uid) {
        // comment_id is used when it is sent; otherwise ref_id.
        long commentId = param.has("comment_id") ? param.get("comment_id").getAsLong() : param.get("ref_id").getAsLong();
        JsonObject comment = findComment(commentId);
        JsonObject reply = new JsonObject();
        long id = nextId++;
        reply.addProperty("id", id);
        reply.add("content", param.get("content"));
        reply.addProperty("user_id", Long.parseLong(uid));
        reply.addProperty("user_name", "user" + uid);
        reply.addProperty("reply_time", now());
        comment.getAsJsonArray("replies").add(reply);
        // reply_count is recomputed from the list, not incremented.
        comment.addProperty("reply_count", comment.getAsJsonArray("replies").size());
        JsonObject value = result(1);
        value.addProperty("id", id);
        return value;
    }

    private JsonObject praise(JsonObject param) {
        JsonObject comment = findComment(param.get("ref_id").getAsLong());
        // operate_type 1 adds one and any other value takes one away, never below 0. Counts are
        // not tied to users, so every call moves the count.
        int delta = param.get("operate_type").getAsInt() == 1 ? 1 : -1;
        comment.addProperty("praise_count", Math.max(0, comment.get("praise_count").getAsInt() + delta));
        return result(1);
    }

    private JsonObject deleteComment(long bookId, long commentId, String uid) {
        List<JsonObject> list = commentsOf(bookId);
        for (int i = 0; i < list.size(); i++) {
            // Only the writer can delete: the stored user_id must equal uid as text. Otherwise, or
            // for an unknown id, result is 0 and nothing changes.
            if (list.get(i).get("id").getAsLong() == commentId && list.get(i).get("user_id").getAsString().equals(uid)) {
                list.remove(i);
                return result(1);
            }
        }
        return result(0);
    }

    // ---- store and user ----

    private JsonObject packages() {
        // The data set's packages are sent as they are, with no promotion.
        JsonObject value = withList("packages", data.getAsJsonArray("packages"));
        value.addProperty("benefit", "");
        value.addProperty("is_highlight", 0);
        value.addProperty("is_promotion", 0);
        return value;
    }

    /** An order for a coin package of the data set, at its price (fen) and with its coins, unpaid. */
    private JsonObject rechargeOrder(String uid, Map<String, String> p) {
        for (JsonElement element : data.getAsJsonArray("packages")) {
            JsonObject pack = element.getAsJsonObject();
            // Both the id and the price in fen must match one package. A missing price defaults to
            // -1 and matches none, answering NotFound.
            if (pack.get("id").getAsLong() == num(p, "id", 0) && pack.get("price").getAsLong() == num(p, "price", -1)) {
                return rechargeOrder(uid, pack.get("name").getAsString(), pack.get("recharge_currency_amount").getAsInt() + "+"
                        + pack.get("present_currency_amount").getAsInt() + " coins", pack.get("price").getAsLong());
            }
        }
        throw new NotFound("package " + p.get("id") + " at " + p.get("price"));
    }

    /** An unpaid order of the user to recharge this many fen. */
    private JsonObject rechargeOrder(String uid, String subject, String body, long fen) {
        JsonObject order = new JsonObject();
        // For example "R42-17": the uid, then the next value of nextId.
        order.addProperty("out_trade_no", "R" + uid + "-" + nextId++);
        order.addProperty("subject", subject);
        order.addProperty("body", body);
        // Fen to yuan: 600 becomes 6.00.
        order.addProperty("total_fee", new java.math.BigDecimal(fen).movePointLeft(2));
        order.addProperty("order_status", 0);
        order.addProperty("ext_content", "");
        order.addProperty("notify_url", getBaseUrl() + "/api/v1/oauth/recharge/order/check");
        order.addProperty("sign", ""); // no key here
        return order;
    }

    /** The books' price, the user's coins and what is left to pay after a full-cut discount. */
    private JsonObject settlement(User user, Map<String, String> p, List<Long> ids) {
        int price = 0;
        for (long id : ids) {
            price += book(id).get("current_total_price").getAsInt();
        }
        int full = 0;
        int cut = 0;
        for (JsonElement rule : data.getAsJsonArray("fullcut")) {
            JsonObject fullcut = rule.getAsJsonObject();
            // A full-cut rule applies only to a single-book sheet whose book the offer lists. When
            // several offers match, the last one wins, and the offer's start and end times are not
            // checked here.
            if (ids.size() == 1 && longs(fullcut.get("books").toString()).contains(ids.get(0))) {
                full = fullcut.get("full_price").getAsInt();
                cut = fullcut.get("cut_price").getAsInt();
            }
        }
        // One cut for each full amount reached: price 250 with full 100 and cut 20 gives 250 - 20
        // × 2 = 210. Below full, or with no rule, the price stands.
        int pay = full > 0 && price >= full ? price - cut * (price / full) : price;
        int coins = user.record.get("currency").getAsInt();
        JsonObject value = new JsonObject();
        value.addProperty("book_price", price);
        value.addProperty("left_currency", coins);
        // need_amount is what the coins leave unpaid, never negative: a pay of 210 with 150 coins
        // gives 60.
        value.addProperty("need_amount", Math.max(0, pay - coins));
        value.addProperty("pay_price", pay);
        value.addProperty("full_price_total", full);
        value.addProperty("cut_price_total", cut);
        value.addProperty("sign_nonce", p.get("sign_nonce"));
        value.addProperty("sign", ""); // no key here: the program's signature check refuses the answer
        return value;
    }

    /**
     * Chapters bought with the user's coins: with enough coins the answer is unsigned, as this server
     * holds no key, so the program refuses the sale and the server takes nothing for it (the coins stay
     * as they were); with too few, the order that recharges what is missing, which the
     * program pays (and which stays unpaid).
     */
    private JsonObject buyChapters(User user, String uid, JsonObject book, List<Long> ids, String nonce) {
        int price = 0;
        for (long id : ids) {
            // An unknown chapter gives NotFound; the price is the sum of the chapters' prices in
            // coins.
            price += chapter(book, id).get("price").getAsInt();
        }
        int coins = user.record.get("currency").getAsInt();
        JsonObject value = new JsonObject();
        value.addProperty("book_price", price);
        value.addProperty("sign_nonce", nonce);
        value.addProperty("sign", ""); // no key here
        // Neither branch deducts coins, so user.record is left as it was.
        if (coins >= price) {
            value.addProperty("result", 1);
            value.addProperty("order_id", "C" + uid + "-" + nextId++);
            value.addProperty("left_currency", coins);
            return value;
        }
        value.addProperty("result", 0);
        value.addProperty("error_code", 120031); // too few coins
        value.addProperty("left_currency", coins);
        value.addProperty("need_amount", price - coins);
        // The shortfall becomes the order amount at one fen per coin: a price of 30 with 10 coins
        // gives need_amount 20 and an order of 0.20.
        value.add("purchase_infor", rechargeOrder(uid, book.get("name").getAsString(), (price - coins) + " coins", price - coins));
        return value;
    }

    private JsonObject orderRecord(User user, long bookId) {
        JsonObject book = book(bookId);
        // Only whole-book purchases count. For one, every chapter id of the book is listed;
        // otherwise none is, and purchased is false.
        boolean whole = false;
        for (JsonElement id : user.record.getAsJsonArray("purchased_books")) {
            whole |= id.getAsLong() == bookId;
        }
        JsonArray ids = new JsonArray();
        for (JsonElement chapter : book.getAsJsonArray("chapters")) {
            if (whole) {
                ids.add(chapter.getAsJsonObject().get("id"));
            }
        }
        JsonObject value = withList("ids", ids);
        value.addProperty("purchased", ids.size() > 0);
        return value;
    }

    private JsonObject currency(User user) {
        JsonObject value = new JsonObject();
        // All coins are reported as total_currency, and partial_currency is always 0.
        int coins = user.record.get("currency").getAsInt();
        value.addProperty("total_currency", coins);
        value.addProperty("partial_currency", 0);
        return value;
    }

    /** query_type 1: usable now, 2: expired or used. */
    private JsonObject coupons(User user, Map<String, String> p) {
        // Milliseconds here, so end_time is compared in milliseconds. A coupon is usable when its
        // status is 0 and its end_time is later than now; query_type 1 lists those, and any other
        // value lists the rest.
        long now = System.currentTimeMillis();
        boolean usable = num(p, "query_type", 1) == 1;
        JsonArray list = new JsonArray();
        for (JsonElement element : user.record.getAsJsonArray("coupons")) {
            JsonObject coupon = element.getAsJsonObject();
            boolean valid = coupon.get("status").getAsInt() == 0 && coupon.get("end_time").getAsLong() > now;
            if (valid == usable) {
                list.add(coupon);
            }
        }
        Map<String, String> paging = new HashMap<>();
        // index and size page the list as offset and count do; size defaults to the whole list.
        paging.put("offset", String.valueOf(num(p, "index", 0)));
        paging.put("count", String.valueOf(num(p, "size", list.size())));
        return page(list, paging, "codes");
    }

    private int unread(User user) {
        int unread = 0;
        for (JsonElement message : user.record.getAsJsonArray("messages")) {
            // A message counts as unread when its id is not in readMessages.
            unread += user.readMessages.contains(message.getAsJsonObject().get("id").getAsLong()) ? 0 : 1;
        }
        return unread;
    }

    private JsonObject messages(User user, Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (JsonElement element : user.record.getAsJsonArray("messages")) {
            JsonObject message = element.getAsJsonObject().deepCopy();
            // is_read is recomputed on a copy from readMessages and overrides the data set's
            // value.
            message.addProperty("is_read", user.readMessages.contains(message.get("id").getAsLong()) ? 1 : 0);
            list.add(message);
        }
        JsonObject value = page(list, p, "messages");
        value.addProperty("unread_total", unread(user));
        return value;
    }

    private Set<Long> favorites(User user, String kind, String type) {
        // A missing type means "1", so kind "/user/favorite" with type "2" gives the key
        // "/user/favorite:2". The set is created empty on first use, so callers can add to it
        // directly.
        String key = kind + ":" + (type == null ? "1" : type);
        Set<Long> set = user.favorites.get(key);
        if (set == null) {
            set = new LinkedHashSet<>();
            user.favorites.put(key, set);
        }
        return set;
    }

    /** flag 1 adds, anything else removes; value is 1 on success. */
    private JsonElement favorite(User user, String kind, String type, List<Long> ids, String flag) {
        Set<Long> set = favorites(user, kind, type);
        for (Long id : ids) {
            // Adding an id already present keeps its first position, and removing an absent one
            // does nothing; the answer is 1 either way.
            if ("1".equals(flag)) {
                set.add(id);
            } else {
                set.remove(id);
            }
        }
        return new com.google.gson.JsonPrimitive(1);
    }

    private JsonObject shelf(User user) {
        JsonArray list = new JsonArray();
        for (JsonObject entry : user.shelf.values()) {
            // Each entry shows the book's current detail, with the entry's own fields and the
            // latest progress laid over it.
            JsonObject book = detail(book(entry.get("id").getAsLong()), user);
            for (String key : new String[]{"entry_id", "entry_name", "entry_type", "shelf_operate_time"}) {
                if (entry.has(key)) {
                    book.add(key, entry.get(key));
                }
            }
            JsonObject progress = user.progress.get(entry.get("id").getAsLong());
            for (String key : new String[]{"book_progress", "chapter_id", "paragraph_idx", "word_idx", "char_idx", "file_id"}) {
                if (progress != null && progress.has(key)) {
                    book.add(key, progress.get(key));
                }
            }
            list.add(book);
        }
        JsonObject value = withList("books", list);
        JsonArray recommend = new JsonArray();
        // Only an empty shelf gets a recommendation: the data set's first book.
        if (user.shelf.isEmpty()) {
            recommend.add(detail(books.values().iterator().next(), user));
        }
        value.add("recommend_books", recommend);
        // 0 until the user's first shelf add or delete.
        value.addProperty("last_operate_time", user.lastOperateTime);
        return value;
    }

    /** Adds or refreshes the sent shelf entries ({id, name, image, entry_*, shelf_operate_time}). */
    private JsonObject shelfAdd(User user, String json) {
        for (JsonElement element : new JsonParser().parse(json).getAsJsonArray()) {
            JsonObject entry = element.getAsJsonObject();
            // Takes id or, without one, book_id, and writes it back as id. An unknown book stops
            // the loop with NotFound, and the entries already added stay.
            long id = entry.has("id") ? entry.get("id").getAsLong() : entry.get("book_id").getAsLong();
            book(id);
            entry.addProperty("id", id);
            // A shelf_operate_time sent by the client is kept; otherwise the current time is used.
            if (!entry.has("shelf_operate_time")) {
                entry.addProperty("shelf_operate_time", now());
            }
            user.shelf.put(id, entry);
        }
        user.lastOperateTime = now();
        return result(1);
    }

    /** Reading progress of shelf books ([{book_id, book_progress, chapter_id, ...}]); newer reports win. */
    private JsonElement report(User user, Map<String, String> p) {
        String json = p.containsKey("books") ? p.get("books") : p.get("ids");
        // Only a JSON array of objects is read; a plain id list or anything else changes nothing
        // but still answers 1.
        if (json != null && json.trim().startsWith("[{")) {
            for (JsonElement element : new JsonParser().parse(json).getAsJsonArray()) {
                JsonObject report = element.getAsJsonObject();
                long id = report.get("book_id").getAsLong();
                JsonObject old = user.progress.get(id);
                // Ties go to the new report: an equal operate_time replaces the stored one.
                if (old == null || old.get("operate_time").getAsLong() <= report.get("operate_time").getAsLong()) {
                    user.progress.put(id, report);
                }
            }
        }
        return new com.google.gson.JsonPrimitive(1);
    }

    private JsonObject progress(User user, long bookId) {
        book(bookId);
        JsonObject progress = user.progress.get(bookId);
        // A book that was never reported answers NotFound (code 120005) rather than an empty
        // progress.
        if (progress == null) {
            throw new NotFound("progress of " + bookId);
        }
        return progress;
    }

    // ---- comment detail and past topics ----

    /** A comment of the book with its book and a page (offset, count) of its replies. */
    private JsonObject commentDetail(long bookId, long commentId, Map<String, String> p, String uid) {
        // The comment is searched across all books, and bookId only chooses book_info. Replies are
        // paged by offset and count, with total giving their full number.
        JsonObject comment = seenBy(findComment(commentId), uid);
        JsonObject value = page(comment.getAsJsonArray("replies"), p, "replies");
        JsonObject info = comment.deepCopy();
        info.remove("replies");
        value.add("comment_info", info);
        value.add("book_info", compact(book(bookId)));
        return value;
    }

    /** The booklists as topic posts, newest first, count of them older than max_id. */
    private JsonObject topicHistory(Map<String, String> p) {
        List<JsonObject> lists = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("booklists")) {
            lists.add(element.getAsJsonObject());
        }
        // Newest time first. max_id filters by id, exclusive, not by position, and count caps the
        // posts while total stays the number of all booklists.
        lists.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        long maxId = num(p, "max_id", Long.MAX_VALUE);
        int count = (int) num(p, "count", lists.size());
        JsonArray posts = new JsonArray();
        for (JsonObject list : lists) {
            if (list.get("id").getAsLong() < maxId && posts.size() < count) {
                JsonObject post = new JsonObject();
                for (String key : new String[]{"id", "name", "summary", "image", "background_color"}) {
                    post.add(key, list.get(key));
                }
                post.add("msgid", list.get("id"));
                post.addProperty("type", 2);
                post.add("publish_time", list.get("time"));
                posts.add(post);
            }
        }
        JsonObject value = withList("posts", posts);
        value.addProperty("total", lists.size());
        return value;
    }

    /** The booklists of these ids, most recently collected first. */
    private JsonArray favoriteBooklists(Set<Long> ids) {
        List<Long> order = new ArrayList<>(ids);
        // Reversing the insertion order puts the latest collected first; a collected id that is
        // not a booklist answers NotFound.
        java.util.Collections.reverse(order);
        JsonArray lists = new JsonArray();
        for (Long id : order) {
            JsonObject list = booklist(id);
            // booklist() returns a copy, so removing books and publisher leaves the data set
            // intact.
            list.remove("books");
            list.remove("publisher");
            list.addProperty("type", 2);
            lists.add(list);
        }
        return lists;
    }

    private JsonArray coinBills(User user) {
        List<JsonObject> bills = new ArrayList<>();
        for (JsonElement bill : user.record.getAsJsonArray("coin_bills")) {
            bills.add(bill.getAsJsonObject());
        }
        // Newest bill_time first; bills with equal times keep the record's order.
        bills.sort((a, b) -> Long.compare(b.get("bill_time").getAsLong(), a.get("bill_time").getAsLong()));
        JsonArray list = new JsonArray();
        for (JsonObject bill : bills) {
            list.add(bill);
        }
        return list;
    }
}
