/*
 * Describes the server's HTTP endpoints as data. Each endpoint usually gets a nested class with
 * its verb in METHOD, request keys as PARAM_ strings, a static getUrl() that joins a relative
 * PATH_ constant to a host through a BaseServerApi builder, and a Value type shaped like the
 * reply. The classes hold no network logic and no shared mutable state. METHOD, getUrl() and the
 * PARAM_ keys together describe one request, and Value describes its reply, which HttpResult can
 * wrap. Shared models such as Book, BookCompact and BookDetail.Value implement Android's
 * Parcelable, so their Parcel constructors must read fields in the order writeToParcel writes
 * them, superclass fields first.
 */
package com.meizu.media.ebook.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meizu.media.ebook.Abase;
import com.meizu.media.ebook.common.enums.HttpMethod;
import com.meizu.media.ebook.data.BookOrderRecord;
import com.meizu.media.ebook.data.BookThought;
import com.meizu.media.ebook.data.BookThoughtData;
import com.meizu.media.ebook.data.Reply;
import com.meizu.media.ebook.model.serverapi.BaseServerApi;
import com.meizu.media.ebook.model.serverapi.Cart;
import com.meizu.media.ebook.util.EBookUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Extending BaseServerApi lets every nested getUrl call makePublicUrl, makeOauthUrl,
 * makeHttpsPublicUrl, makeHttpsOauthUrl and makeUrl without a prefix. They are called from static
 * methods, so they are static. Where a getUrl writes BaseServerApi.makePublicUrl explicitly, it
 * reaches the same method as the unqualified form.
 */
public class ServerApi extends BaseServerApi {

    /** The older name of the response envelope, model.HttpResult. */
    public static class HttpResult<T> extends com.meizu.media.ebook.model.HttpResult<T> {
    }

    /**
     * Zero marks an entry id that was never set. ShelfBook.entryId and
     * SyncShelfBooks.ShelfBook.entryId are primitive longs, and a long field left unassigned also
     * reads 0, so it compares equal to this constant.
     */
    public static final long INVALID_ENTRY_ID = 0L;

    /**
     * The base already ends in a path segment, so makePayUrl adds nothing between it and the path.
     * The only path used with it here, PATH_ACCOUNT_BALANCE, begins with a slash, which keeps the
     * joined address well formed.
     */
    public static final String PAY_BASE = "https://pay.vendor.example/pay/oauth";

    /**
     * Plain concatenation with no separator, encoding or check. For example, PATH_ACCOUNT_BALANCE
     * gives PAY_BASE followed by "/account/get". A null path appends the text "null", as Java
     * string concatenation does.
     */
    public static String makePayUrl(String path) {
        return PAY_BASE + path;
    }

    /**
     * These paths are relative. Each becomes a full address only inside the getUrl of the class
     * that uses it, and that builder alone decides whether the call is public or authenticated and
     * whether it uses HTTPS. The same path string can therefore appear under two builders.
     */
    public static final String PATH_DOWNLOAD_URLS = "/book/catalog_urls";
    public static final String PATH_GET_PROGRESS = "/shelf/book";
    /**
     * Holds the same string as PATH_BOOKSHELF_IDS. YunPush builds it with makePublicUrl, while
     * ReportShelfBooks builds PATH_BOOKSHELF_IDS with makeOauthUrl. Changing one constant does not
     * move the other call.
     */
    public static final String PATH_REPORT_PROGRESS = "/shelf/report";
    /**
     * Used by StantartTime, which is declared POST although it defines no request keys.
     */
    public static final String PATH_STANTART_TIME = "/system/time";
    public static final String PATH_GET_SERVER_CONFIG = "/system/config";

    public static final String PATH_BOOK_DETAIL = "/book/detail";
    public static final String PATH_BUY_TOTAL_PAYMENT_INFO = "/buy/charge_info";
    /**
     * The group paths back SpecialPriceList and FreeLimitList. The books of one group come from
     * the matching *_BOOKS path, which takes PARAM_ID and PARAM_TYPE. PATH_FREE_LIMIT_LIST and
     * PATH_BOOK_SPECIAL, declared further down, serve FreeLimitBooks, SpecialBooks and BookSpecial
     * instead.
     */
    public static final String PATH_SPECIAL_PRICE_LIST_NEW = "/special/groups";
    public static final String PATH_SPECIAL_PRICE_BOOKS = "/special/group/books";
    public static final String PATH_FREE_LIMIT_LIST_NEW = "/limit/groups";
    public static final String PATH_FREE_LIMIT_BOOKS = "/limit/group/books";
    public static final String PATH_BOOK_CATALOG = "/book/catalog";
    /**
     * Each auto_buy path has one class below, and all five use authenticated builders. Only the
     * pay call, AutoBuyOrderDetail, is POST and goes through makeHttpsOauthUrl. The sign-status,
     * sign-params, chapter-count and unsign calls are GET through makeOauthUrl.
     */
    public static final String PATH_AUTO_BUY_AGREEMENT_GET_KEY = "/auto_buy/sign_params";
    public static final String PATH_AUTO_BUY_SIGN_STATUS = "/auto_buy/sign_status";
    public static final String PATH_AUTO_BUY_CHAPTER_COUNT = "/auto_buy/chapter_count";
    public static final String PATH_AUTO_BUY_PAY = "/auto_buy/pay";
    public static final String PATH_AUTO_BUY_AGREEMENT_UN_SIGN = "/auto_buy/unsign";

    /**
     * Notes sync through four classes. GetBookNoteList returns id and updateTime pairs for a book.
     * GetBookNotes returns full ServerBookNote records for given ids. AddNewBookNote posts a
     * single note under "thought", and UploadBookNotes posts a batch under "thoughts" with a book
     * id. All four use makeOauthUrl.
     */
    public static final String PATH_BOOKNOTE_ADD = "/chapter/thought/add";
    public static final String PATH_BOOKNOTE_DOWNLOAD = "/chapter/thought/details";
    public static final String PATH_BOOKNOTE_LISTS = "/chapter/thought/summaries";
    public static final String PATH_BOOKNOTE_UPLOAD = "/chapter/thought/update";

    /**
     * Both sign-in paths go through makeOauthUrl with GET and reply with the same baseInfo plus
     * recommendInfo shape. Only their BaseInfo subclasses differ.
     */
    public static final String PATH_USER_SIGN_IN = "/user/sign_in";
    public static final String PATH_USER_SIGN_IN_INFO = "/user/sign_in_info";
    public static final String PATH_SMART_RECOMMEND = "/column/recommend_books";

    /**
     * Each of the four thought paths has a getUrl(boolean) that keeps the path and switches only
     * the builder: makeOauthUrl when the flag is true, makePublicUrl otherwise.
     */
    public static final String PATH_PARAGRAPH_THOUGHT_LISTS = "/paragraph/thought/list";
    public static final String PATH_BOOK_THOUGHT_LISTS = "/book/thought/list";
    public static final String PATH_BOOK_THOUGHT_DETAIL = "/book/thought/detail";
    public static final String PATH_BOOKTHOUGHT_PARAGRAPH_STAT = "/paragraph/thought/stat";

    public static final String PATH_FREE_LIMIT_WISH_BOOK = "/limit/book/wish";

    //book comment
    public static final String PATH_BOOK_COMMENT = "/book/comment/get";
    /**
     * Comment writes mostly use makeHttpsOauthUrl, but AddReply and AddReport use makeOauthUrl.
     * The three reads, CommentDetail, BookComments and BookDetailComment, take a login flag and
     * fall back to makeHttpsPublicUrl when it is false.
     */
    public static final String PATH_COMMENT_ADD = "/book/comment/add";
    //book comments list
    public static final String PATH_BOOK_COMMENTS = "/book/comment/list";
    //book comments delete
    public static final String PATH_COMMENT_DELETE = "/book/comment/delete";
    //my comment detail
    public static final String PATH_COMMENT_DETAIL = "/book/comment/detail";
    //reply add
    public static final String PATH_REPLY_ADD = "/book/comment/reply";
    //praise add
    public static final String PATH_COMMENT_PRAISE = "/book/comment/praise";
    //report add
    public static final String PATH_ADD_REPORT = "/book/comment/report";
    //update notice
    public static final String PATH_MESSAGE_UPDATE = "/book/message/update";

    //user message
    public static final String PATH_MESSAGE_GET = "/user/message/list";
    public static final String PATH_APPEAL_ADD = "/copyright/appeal/add";

    //flyme user info
    public static final String PATH_USER_INFO = "/member/getDetail";
    //flyme user balance
    public static final String PATH_ACCOUNT_BALANCE = "/account/get";

    /**
     * Backs UserActivityList, whose entries pair an activity type with a scope and a list of
     * resource ids.
     */
    public static final String PATH_USER_ACTIVITIES = "/user/activity/list";

    public static final String PATH_BOOK_SPECIAL = "/book/special";

    /**
     * The three search paths back SearchHintResult, SearchResults and SearchWholeResults. The hint
     * and whole-search calls share the keys keyword, page, limit, category, sub_category,
     * session_id and search_id, while SearchResults uses words and count.
     */
    public static final String PATH_SEARCH_HINT = "/search/suggest";
    public static final String PATH_SEARCH = "/search";
    public static final String PATH_SEARCH_WHOLE = "/search/whole";

    /**
     * UserBookCollection and UserBookListCollection both build this same path. They differ only in
     * the Value shape they declare, one holding books and the other booklists, and each declares a
     * type key.
     */
    public static final String PATH_USER_COLLECTION = "/user/favorite/list";
    public static final String PATH_USER_PURCHASED = "/user/purchase/list";
    public static final String PATH_USER_LOGIN = "/user/login";
    /**
     * AuthToken, AuthRefresh and OauthAuthenticate build their paths with plain makeUrl, not with
     * the public or OAuth builders used elsewhere.
     */
    public static final String PATH_OAUTH_TOKEN = "/oauth/token";
    public static final String PATH_OAUTH_REFRESH = "/oauth/refresh";
    public static final String PATH_OAUTH_AUTHENTICATE = "/oauth/authenticate";
    public static final String PATH_OAUTH_USER = "/oauth/user";
    public static final String PATH_USER_GENERATE = "/user/new";
    public static final String PATH_BOOK_DETAIL_BATCH = "/book/detail/batch";
    public static final String PATH_PURCHASED_IDS = "/user/purchase/book/ids";
    public static final String PATH_USER_WHOLE_PURCHASED_IDS = "/user/purchase/whole_paid/ids";
    public static final String PATH_PURCHASED_COUNT = "/user/purchase/book/count";
    public static final String PATH_FAVORITE_COUNT = "/user/favorite/count";
    public static final String PATH_UNREAD_MESSAGE_COUNT = "/user/unread/message/count";
    public static final String PATH_BOOKDETAIL_RECOMMEND = "/bookdetail/recommend";
    public static final String PATH_FAVORITE = "/user/favorite";
    public static final String PATH_ATTEND = "/user/attend";
    /**
     * Same string as PATH_REPORT_PROGRESS. See ReportShelfBooks and YunPush for the two ways it is
     * built.
     */
    public static final String PATH_BOOKSHELF_IDS = "/shelf/report";
    public static final String PATH_DEFAULT_BOOKS = "/shelf/default/books";
    /**
     * The shelf sync classes all use makeHttpsOauthUrl. SyncShelfBooks reads with GET, and the
     * add, delete and upload-all calls POST their payload under the key "books".
     */
    public static final String PATH_SYNC_SHELF_BOOKS = "/shelf/books";
    public static final String PATH_SYNC_SHELF_ADD = "/shelf/book/add";
    public static final String PATH_SYNC_SHELF_DEL = "/shelf/book/delete";
    public static final String PATH_SYNC_SHELF_UPLOAD_ALL = "/shelf/upload_all";
    public static final String PATH_FAVORITE_BATCH = "/user/favorite/batch";
    public static final String PATH_FAVORITE_LIST = "/user/favorite/ids";
    public static final String PATH_ATTENDED_LIST = "/user/attend/ids";
    /**
     * Charts and ChartGroup both build this one path with makePublicUrl, and their Value types
     * differ. Only ChartGroup declares the extra "ids" key.
     */
    public static final String PATH_CHARTS = "/chart/list";
    public static final String PATH_CHART_DETAIL = "/chart/detail";
    public static final String PATH_CATEGORY_LIST = "/category/list";
    public static final String PATH_CATEGORY_DETAIL = "/category/detail";
    public static final String PATH_AUTHOR_LIST = "/author/list";
    public static final String PATH_HOMEPAGE = "/homepage";
    public static final String PATH_AUTHOR_DETAIL = "/author/detail";
    public static final String PATH_FREE_LIMIT_LIST = "/book/limit";
    public static final String PATH_BOOKLIST_DETAIL = "/booklist/detail";
    public static final String PATH_COLUMN_LIST = "/column/list";
    public static final String PATH_COLUMN_DETAIL = "/column/detail";
    public static final String PATH_COLUMN_INFO = "/column/info";
    public static final String PATH_COLUMN_TIMELINE = "/column/booklist";
    public static final String PATH_COLUMN_HISTORY = "/timeline/special_topic";
    public static final String PATH_ORDER_RECORD_CHAPTER = "/user/purchase/book/catalog";
    public static final String PATH_TTS_PLUGIN = "/voice/package";
    public static final String PATH_RECOMMEND_BOOKS = "/book/recommend";
    public static final String PATH_POINT_INCR = "/point/incr";

    /**
     * The three currency paths, balance, detail and bill, go through makeHttpsOauthUrl. The
     * promotion and recharge package paths are public and use makePublicUrl.
     */
    public static final String PATH_CURRENCY = "/user/book/currency";
    public static final String PATH_CURRENCY_DETAIL = "/user/book/currency/detail";
    public static final String PATH_CURRENCY_BILL = "/user/book/currency/bill";
    public static final String PATH_PROMOTION_INFO = "/recharge/promotion_info";
    public static final String PATH_COMBO_LIST = "/recharge/package/list";

    public static final String PATH_COUPON_LIST = "/user/coupon/codes";

    public static final String PATH_FULL_CUT_BOOK_LIST = "/fullcut/books";

    /**
     * Only the count path has a class here, CartBooksCount, which uses makeOauthUrl. The two
     * hot-word paths back HotWord and HotWordBundle.
     */
    public static final String PATH_CART_BOOK_COUNT = "/cart/books/count";
    public static final String PATH_CART_BOOK_LIST = "/cart/books/list";
    public static final String PATH_HOT_WORD = "/search/hotword";
    public static final String PATH_HOT_WORD_BUNDLE = "/search/hotword/all";

    /**
     * Shared key names. SmartRecommendBooks and HomePage redeclare "channel", and several classes
     * redeclare "sign", with the same strings, so either name resolves to the same text.
     */
    public static final String PARAM_CHANNEL = "channel";
    public static final String PARAM_SIGN = "sign";

    /**
     * Typed form of a layout template, used by PostBody.template. FreeLimit, SpecialPrice and
     * Recommend keep template as a plain String, and Recommend declares its own VIEW_TYPE_
     * strings, some of which have no constant here.
     */
    public enum Template {
        /** 书单 */
        BOOKLIST,

        /** 宫格 */
        GRID,

        /** 列表 */
        LIST,

        /** 横滑 */
        ROW,

        /** 单本 */
        SINGLE,
    }

    /**
     * Common payload of a timeline entry. Timeline.Post, ColumnTimeline.Post and
     * ColumnHistory.Post extend it without adding fields, so a field added here appears in all
     * three replies.
     */
    public static class PostBody {
        /**
         * Values for type. ptype uses PTYPE_COLUMN and PTYPE_AUTHOR instead. Both sets start at 1,
         * so an unset int field, which reads 0, matches none of them.
         */
        public static final int TYPE_BOOK = 1;
        public static final int TYPE_BOOKLIST = 2;
        public static final int TYPE_BOOKSET = 3;

        //1栏目 2作者
        public static final int PTYPE_COLUMN = 1;
        public static final int PTYPE_AUTHOR = 2;

        public Template template;

        public String name;
        public String picon;
        public String image;
        public int type;
        public String backgroundColor;
        public String summary;

        public long pid;
        public long id;
        //栏目名或作者名
        public String pname;
        //1栏目 2作者
        public int ptype;

        public long msgid;

        public long publishTime;

        public List<Book> books;
    }

    //time line
    public static class Timeline {
        /**
         * ColumnTimeline and ColumnHistory reuse these paging keys with the same strings.
         * ColumnHistory names the since key PARAM_SINCE rather than PARAM_SINCE_ID.
         */
        public static final String PARAM_COUNT = "count";
        //前面获取到的最大的comment id
        public static final String PARAM_MAX_ID = "max_id";
        //comment id 大于 since_id
        public static final String PARAM_SINCE_ID = "since_id";

        /**
         * Timeline has no getUrl and no path constant of its own, so only its verb, keys and reply
         * shape are declared.
         */
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static class Post extends PostBody {

        }

        /**
         * total sits beside the page of posts. ColumnHistory.Value has the same two fields.
         */
        public static class Value {
            public int total;
            public List<Post> posts;
        }
    }

    public static class ColumnInfo {
        public static final String PARAM_ID = "id";
        public static final HttpMethod METHOD = HttpMethod.GET;

        /**
         * Unlike the other getUrl methods, this one is declared final. A nested subclass therefore
         * cannot hide it with a static getUrl of its own.
         */
        public static final String getUrl() {
            return makePublicUrl(PATH_COLUMN_INFO);
        }

        public static class Value {
            public long id;
            public String name;
            public String summary;
            public String icon;
            public String image;
            public String backgroundColor;
            public int count;
            public boolean force;
        }
    }

    //ColumnTimeline
    public static class ColumnTimeline {
        public static final String PARAM_ID = "id";
        public static final String PARAM_COUNT = "count";
        //前面获取到的最大的comment id
        public static final String PARAM_MAX_ID = "max_id";
        //comment id 大于 since_id
        public static final String PARAM_SINCE_ID = "since_id";

        public static final HttpMethod METHOD = HttpMethod.GET;

        public static class Post extends PostBody {
        }

        public static class Value {
            public int total;
            /**
             * Here the entries are named booklists rather than posts as in Timeline and
             * ColumnHistory, so code reading a column timeline must use this field name.
             */
            public List<Post> booklists;
        }

        public static String getUrl() {
            return BaseServerApi.makePublicUrl(PATH_COLUMN_TIMELINE);
        }
    }

    //ColumnHistory
    public static class ColumnHistory {
        //前面获取到的最大的comment id
        public static final String PARAM_MAX_ID = "max_id";
        //comment id 大于 since_id
        public static final String PARAM_SINCE = "since_id";
        public static final String PARAM_COUNT = "count";

        public static final HttpMethod METHOD = HttpMethod.GET;

        public static class Post extends PostBody {
        }

        public static class Value {
            public int total;
            public List<Post> posts;
        }

        public static String getUrl() {
            return BaseServerApi.makePublicUrl(PATH_COLUMN_HISTORY);
        }

    }

    /**
     * A GET through makePublicUrl that takes a book id and a subject id. subject_id pairs with
     * FreeLimit.subject_id, an int there. The reply carries only a boolean result.
     */
    public static class FreeLimitWishBook {
        public static final String PARAM_BOOK_ID = "book_id";
        public static final String PARAM_SUBJECT_ID = "subject_id";

        public static final HttpMethod METHOD = HttpMethod.GET;

        public static class Value {
            public boolean result;
        }

        public static String getUrl() {
            return BaseServerApi.makePublicUrl(PATH_FREE_LIMIT_WISH_BOOK);
        }
    }

    /**
     * SpecialPriceList declares the same VIEW_TYPE_ strings and TYPE_ ints with identical values,
     * so changing one set leaves the other untouched. Groups are paged with count and offset.
     */
    public static class FreeLimitList {
        public static final String VIEW_TYPE_ROW = "ROW";
        public static final String VIEW_TYPE_LIST = "LIST";
        public static final String VIEW_TYPE_GRID = "GRID";
        public static final String VIEW_TYPE_BANNER = "BANNER";
        /**
         * No constant with value 1 is declared. A group whose type is 1, or the unset default 0,
         * matches neither TYPE_FREE nor TYPE_WANTED.
         */
        public static final int TYPE_FREE = 2;
        public static final int TYPE_WANTED = 3;

        public static final HttpMethod METHOD = HttpMethod.GET;

        public static final String PARAM_COUNT = "count";
        public static final String PARAM_OFFSET = "offset";

        public static class Value {
            public List<FreeLimit> groups;
        }

        /**
         * A Book that adds wishCount. Its Parcel constructor only delegates to Book. Its own
         * CREATOR makes unparcelling return a WantedBook rather than a plain Book, which keeps the
         * element type of FreeLimit.wish_books.
         */
        public static class WantedBook extends Book {
            public int wishCount;

            protected WantedBook(Parcel in) {
                super(in);
            }

            public WantedBook() {

            }

            public static final Creator<WantedBook> CREATOR = new Creator<WantedBook>() {
                @Override
                public WantedBook createFromParcel(Parcel in) {
                    return new WantedBook(in);
                }

                @Override
                public WantedBook[] newArray(int size) {
                    return new WantedBook[size];
                }
            };
        }

        /**
         * One group of the free-limit list. Limited books and wished books come in separate lists,
         * and the second is typed WantedBook so each entry keeps its wishCount. The window bounds
         * and server_time are all ints.
         */
        public static class FreeLimit {
            public long id;
            public String image;
            public int time_begin;
            public int time_end;
            public int server_time;
            public String template;
            public String title;
            public String sub_title;
            public String background_color;
            public int type;
            public int subject_id;
            public boolean has_more;
            public List<Book> limit_books;
            public List<WantedBook> wish_books;
        }

        public static String getUrl() {
            return BaseServerApi.makePublicUrl(PATH_FREE_LIMIT_LIST_NEW);
        }

    }

    /**
     * Books of one free-limit group, selected by group id and type through makePublicUrl.
     */
    public static class FreeLimitListBooks {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static final String PARAM_ID = "id";
        public static final String PARAM_TYPE = "type";

        public static class Value {
            public List<Book> books;
        }

        public static String getUrl() {
            return BaseServerApi.makePublicUrl(PATH_FREE_LIMIT_BOOKS);
        }
    }

    public static class SpecialPriceList {
        public static final String VIEW_TYPE_ROW = "ROW";
        public static final String VIEW_TYPE_LIST = "LIST";
        public static final String VIEW_TYPE_GRID = "GRID";
        public static final String VIEW_TYPE_BANNER = "BANNER";
        public static final int TYPE_FREE = 2;
        public static final int TYPE_WANTED = 3;

        public static final HttpMethod METHOD = HttpMethod.GET;

        public static final String PARAM_COUNT = "count";
        public static final String PARAM_OFFSET = "offset";

        public static class Value {
            public List<SpecialPrice> groups;
        }

        /**
         * Mirrors FreeLimit field for field, but adds content_type and carries its books in
         * special_books, with no wished-books list.
         */
        public static class SpecialPrice {
            public long id;
            public String image;
            public int time_begin;
            public int time_end;
            public int server_time;
            public String template;
            public String title;
            public String sub_title;
            public String background_color;
            public int type;
            public int subject_id;
            public boolean has_more;
            public int content_type;
            public List<Book> special_books;
        }

        public static String getUrl() {
            return BaseServerApi.makePublicUrl(PATH_SPECIAL_PRICE_LIST_NEW);
        }
    }

    public static class SpecialPriceListBooks {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static final String PARAM_ID = "id";
        public static final String PARAM_TYPE = "type";

        public static class Value {
            public List<Book> books;
        }

        public static String getUrl() {
            return BaseServerApi.makePublicUrl(PATH_SPECIAL_PRICE_BOOKS);
        }
    }

    /**
     * A single thought with its replies, a reply total and an optional BookTip. The builder chosen
     * by getUrl decides whether the request is authenticated.
     */
    public static class BookThoughtDetail {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static class Value {
            public BookThought thought;
            public String bookPath;
            public List<Reply> replies;
            public int total;
            public BookTip tip;
        }

        /**
         * The path is the same either way and isLogin only picks the builder. For example,
         * getUrl(true) returns makeOauthUrl(PATH_BOOK_THOUGHT_DETAIL), and getUrl(false) returns
         * makePublicUrl of the same path.
         */
        public static String getUrl(boolean isLogin) {
            return isLogin ? makeOauthUrl(PATH_BOOK_THOUGHT_DETAIL) : makePublicUrl(PATH_BOOK_THOUGHT_DETAIL);
        }
    }

    public static class BookThoughts {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static class Value {
            public List<BookThought> thoughts;
            public boolean hasMore;
        }

        public static String getUrl(boolean isLogin) {
            return isLogin ? makeOauthUrl(PATH_BOOK_THOUGHT_LISTS) : makePublicUrl(PATH_BOOK_THOUGHT_LISTS);
        }
    }

    public static class ParagraphThoughts {
        public static final HttpMethod METHOD = HttpMethod.GET;

        /**
         * This reply returns a total, while BookThoughts returns hasMore, so the two lists signal
         * further pages differently.
         */
        public static class Value {
            public List<BookThought> thoughts;
            public int total;
        }

        public static String getUrl(boolean isLogin) {
            return isLogin ? makeOauthUrl(PATH_PARAGRAPH_THOUGHT_LISTS) : makePublicUrl(PATH_PARAGRAPH_THOUGHT_LISTS);
        }
    }

    /**
     * Unlike the other thought reads, this one is POST. It takes book, chapter and file ids plus a
     * hide_others flag, and replies with per-paragraph counts.
     */
    public static class ParagraphBookThoughtCount {
        public static final HttpMethod METHOD = HttpMethod.POST;

        public static final String PARAM_BOOK_ID = "book_id";
        public static final String PARAM_CHAPTER_ID = "chapter_id";
        public static final String PARAM_FILE_ID = "file_id";
        public static final String PARAM_HIDE_OTHER = "hide_others";

        public static class Value {
            public List<ParagraphCount> paragraphs;
        }

        /**
         * Each entry is keyed by fileId together with the paragraph index, so the same paragraph
         * number in two files gives two separate entries. count, private_thought_count and
         * has_own_thought are reported per entry.
         */
        public static class ParagraphCount {
            public String fileId;
            public int paragraph;
            public int count;
            public int private_thought_count;
            public boolean has_own_thought;
        }

        public static String getUrl(boolean isLogin) {
            return isLogin ? makeOauthUrl(PATH_BOOKTHOUGHT_PARAGRAPH_STAT) : makePublicUrl(PATH_BOOKTHOUGHT_PARAGRAPH_STAT);
        }
    }

    public static class AutoBuyAgreementCheck {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static class Value {
            public boolean hasAgreement;
        }

        public static String getUrl() {
            return makeOauthUrl(PATH_AUTO_BUY_SIGN_STATUS);
        }

    }

    public static class AutoBuyAgreementUnSign {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static class Value {
            public boolean result;
        }

        public static String getUrl() {
            return makeOauthUrl(PATH_AUTO_BUY_AGREEMENT_UN_SIGN);
        }

    }

    public static class AutoBuyOrders {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static final String PARAM_BOOK_ID = "book_id";

        public static class Value {
            public int count;
        }

        public static String getUrl() {
            return makeOauthUrl(PATH_AUTO_BUY_CHAPTER_COUNT);
        }

    }

    /**
     * The only auto-buy call that is POST and HTTPS. It sends a book id under "bid", chapter ids
     * under "cids" and a signature under "sign". Its PARAM_SIGN repeats ServerApi.PARAM_SIGN with
     * the same string.
     */
    public static class AutoBuyOrderDetail {
        public static final HttpMethod METHOD = HttpMethod.POST;

        public static final String PARAM_BOOK_ID = "bid";
        public static final String PARAM_CHAPTER_ID = "cids";
        public static final String PARAM_SIGN = "sign";

        public static class Value {
            public String id;
            public boolean result;
        }

        public static String getUrl() {
            return makeHttpsOauthUrl(PATH_AUTO_BUY_PAY);
        }

    }

    /**
     * Pairs a BookDetail.Value with a BookCatalog.Value in one reply. There is no path, key or
     * getUrl here, so only the combined shape is defined.
     */
    public static class BookUpdateInfo {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static class Value {
            public BookDetail.Value bookDetail;
            public BookCatalog.Value bookCatalogs;
        }
    }

    /**
     * Returns the key together with hasAgreement, so one call both reports whether an agreement
     * exists and supplies the key. AutoBuyAgreementCheck returns the flag alone.
     */
    public static class GetAutoBuyAgreementKey {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static class Value {
            public String key;
            public boolean hasAgreement;
        }

        public static String getUrl() {
            return makeOauthUrl(PATH_AUTO_BUY_AGREEMENT_GET_KEY);
        }

    }

    public static class GetBookNoteList {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static final String PARAM_BOOK_ID = "book_id";

        public static class Value {
            public List<BookNoteSyncItem> thoughts;
        }

        /**
         * Only id and updateTime are sent, which is enough to compare against local notes. Full
         * records are fetched through GetBookNotes, which takes book_id and a list of note ids
         * under "ids".
         */
        public static class BookNoteSyncItem {
            public long id;
            public long updateTime;
        }

        public static String getUrl() {
            return makeOauthUrl(PATH_BOOKNOTE_LISTS);
        }

    }

    public static class GetBookNotes {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static final String PARAM_BOOK_ID = "book_id";
        public static final String PARAM_NOTE_IDS = "ids";

        public static class Value {
            public List<ServerBookNote> thoughts;
        }

        public static String getUrl() {
            return makeOauthUrl(PATH_BOOKNOTE_DOWNLOAD);
        }

    }

    /**
     * The wire form of one note. The converting constructor fills it from the local
     * BookThoughtData. The no-argument constructor leaves every field at its default for filling
     * from a reply.
     */
    @SuppressWarnings("unused")
    public static class ServerBookNote {
        public String uid;
        public long bookId;
        public long chapterId;
        public int startParagraph;
        public int startElement;
        public int startChar;
        public int endParagraph;
        public int endElement;
        public int endChar;
        public String originalText;
        public String content;
        public String bookPath;
        public int fileIndex;
        public String bookTitle;
        public String chapterName;
        public long id;
        public long updateTime;
        public int isHighlight;
        public int isPrivate;
        public int isDeleted;
        public int createTime;
        public String fileId;
        public String cpChapterId;

        /**
         * Most fields copy by the same name, but five are renamed: note becomes content, noteId
         * becomes id, status becomes isDeleted, lastUpdateTime becomes updateTime, and indexInBook
         * becomes fileIndex. A null argument fails on the first field read with a
         * NullPointerException.
         */
        public ServerBookNote(BookThoughtData note) {
            this.uid = note.uid;
            this.bookId = note.bookId;
            this.chapterId = note.chapterId;
            this.startParagraph = note.startParagraph;
            this.startElement = note.startElement;
            this.startChar = note.startChar;
            this.endParagraph = note.endParagraph;
            this.endElement = note.endElement;
            this.endChar = note.endChar;
            this.originalText = note.originalText;
            this.isPrivate = note.isPrivate;
            this.isHighlight = note.isHighlight;
            this.content = note.note;
            // A missing note text is sent as an empty string, never as null, so content always has
            // a value after this constructor.
            if (this.content == null) {
                this.content = "";
            }
            this.bookPath = note.bookPath;
            this.chapterName = note.chapterName;
            this.id = note.noteId;
            this.isDeleted = note.status;
            // createTime is divided by 1000 and narrowed to int. For example, 1500000000123
            // becomes 1500000000. updateTime is copied unscaled, so the two times are not on the
            // same scale within this object.
            this.createTime = (int) (note.createTime / 1000);
            this.updateTime = note.lastUpdateTime;
            this.bookTitle = note.bookTitle;
            this.fileId = note.fileId;
            this.cpChapterId = note.cpChapterId;
            this.fileIndex = note.indexInBook;
        }

        public ServerBookNote() {

        }

        /**
         * Prints only part of the note. fileIndex, bookTitle, updateTime, isHighlight, isPrivate,
         * fileId and cpChapterId are left out of the text.
         */
        @Override
        public String toString() {
            return "ServerBookNote{" +
                    "uid='" + uid + '\'' +
                    ", bookId=" + bookId +
                    ", chapterId=" + chapterId +
                    ", startParagraph=" + startParagraph +
                    ", startElement=" + startElement +
                    ", startChar=" + startChar +
                    ", endParagraph=" + endParagraph +
                    ", endElement=" + endElement +
                    ", endChar=" + endChar +
                    ", originalText='" + originalText + '\'' +
                    ", content='" + content + '\'' +
                    ", bookPath='" + bookPath + '\'' +
                    ", chapterName='" + chapterName + '\'' +
                    ", id=" + id +
                    ", isDeleted=" + isDeleted +
                    ", createTime=" + createTime +
                    '}';
        }
    }

    /**
     * Posts one note under the key "thought" through makeOauthUrl. The reply's updateTime is a
     * long here, while UploadBookNotes.Value declares it as an int.
     */
    public static class AddNewBookNote {
        public static final HttpMethod METHOD = HttpMethod.POST;

        public static final String PARAM_NOTE = "thought";

        public static class Value {
            public int result;
            public long id; // alive note sid or -1
            public long updateTime; //add note save return, update note take it.
        }

        public static String getUrl() {
            return makeOauthUrl(PATH_BOOKNOTE_ADD);
        }

    }

    /**
     * Posts many notes for one book. The book id goes under "book_id", named PARAMS_BOOK_ID with a
     * plural prefix, and the notes go under "thoughts".
     */
    public static class UploadBookNotes {
        public static final HttpMethod METHOD = HttpMethod.POST;

        public static final String PARAMS_BOOK_ID = "book_id";
        public static final String PARAM_NOTES = "thoughts";

        public static class Value {
            public int result;
            public int updateTime;
        }

        public static String getUrl() {
            return makeOauthUrl(PATH_BOOKNOTE_UPLOAD);
        }

    }

    /**
     * Recommended books for a column id and a channel, fetched publicly with GET.
     */
    public static class SmartRecommendBooks {
        public static final String PARAM_COLUMN_ID = "column_id";
        public static final String PARAM_CHANNEL = "channel";
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static class Value {
            public List<Book> books;
        }

        public static String getUrl() {
            return makePublicUrl(PATH_SMART_RECOMMEND);
        }
    }

    /**
     * UserSignIn.BaseInfo and UserSignInInfo.BaseInfo both extend SignBaseInfo. This one adds
     * result and isCycleSignIn on top of isSignIn. Each declares only the protected Parcel
     * constructor, so neither can be built with a no-argument new.
     */
    public static class UserSignIn {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static class Value {
            public BaseInfo baseInfo;
            public SignRecommendInfo recommendInfo;
        }

        public static class BaseInfo extends SignBaseInfo {
            public int result;
            public int isSignIn;
            public int isCycleSignIn;

            protected BaseInfo(Parcel in) {
                super(in);
            }
        }

        public static String getUrl() {
            return makeOauthUrl(PATH_USER_SIGN_IN);
        }

    }

    public static class UserSignInInfo {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static class Value {
            public BaseInfo baseInfo;
            public SignRecommendInfo recommendInfo;
        }

        public static class BaseInfo extends SignBaseInfo {
            public int isSignIn;

            protected BaseInfo(Parcel in) {
                super(in);
            }
        }

        public static String getUrl() {
            return makeOauthUrl(PATH_USER_SIGN_IN_INFO);
        }

    }

    /**
     * The Parcel constructor reads type, days, awardName, awardImage and tip in exactly the order
     * writeToParcel writes them. A new field must go at the same position in both methods, or
     * every later field is read from the wrong slot.
     */
    public static class SignBaseInfo implements Parcelable {
        public int type;
        public int days;
        public String awardName;
        public String awardImage;
        public String tip;

        protected SignBaseInfo(Parcel in) {
            type = in.readInt();
            days = in.readInt();
            awardName = in.readString();
            awardImage = in.readString();
            tip = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(type);
            dest.writeInt(days);
            dest.writeString(awardName);
            dest.writeString(awardImage);
            dest.writeString(tip);
        }

        public static final Creator<SignBaseInfo> CREATOR = new Creator<SignBaseInfo>() {
            @Override
            public SignBaseInfo createFromParcel(Parcel in) {
                return new SignBaseInfo(in);
            }

            @Override
            public SignBaseInfo[] newArray(int size) {
                return new SignBaseInfo[size];
            }
        };
    }

    /**
     * Books are written with writeTypedList and read back through Book.CREATOR, so each list
     * element returns as a Book. A null list is written as a null marker and reads back as null,
     * not as an empty list.
     */
    public static class SignRecommendInfo implements Parcelable {
        public int type;
        public String title;
        public String url;
        public List<Book> books;

        protected SignRecommendInfo(Parcel in) {
            type = in.readInt();
            title = in.readString();
            url = in.readString();
            books = in.createTypedArrayList(Book.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(type);
            dest.writeString(title);
            dest.writeString(url);
            dest.writeTypedList(books);
        }

        public static final Creator<SignRecommendInfo> CREATOR = new Creator<SignRecommendInfo>() {
            @Override
            public SignRecommendInfo createFromParcel(Parcel in) {
                return new SignRecommendInfo(in);
            }

            @Override
            public SignRecommendInfo[] newArray(int size) {
                return new SignRecommendInfo[size];
            }
        };
    }

    /**
     * The reply describes one downloadable package, whose type is PACKAGE_TYPE_RESOURCE or
     * PACKAGE_TYPE_PLUGIN, along with its version, download address, md5 and size. The request
     * carries the SDK and voice versions and goes through makeHttpsPublicUrl.
     */
    public static class TtsPlugin {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static final String PARAM_SDK_VERSION = "sdk_version";
        public static final String PARAM_VOICE_VERSION = "voice_version";

        public static final int PACKAGE_TYPE_RESOURCE = 1;
        public static final int PACKAGE_TYPE_PLUGIN = 2;

        public static class Value {
            public int type;
            public int version;
            public String downloadUrl;
            public String md5;
            public int size;
        }

        public static String getUrl() {
            return makeHttpsPublicUrl(PATH_TTS_PLUGIN);
        }
    }

    /**
     * Only the POST verb, the key names and a reply holding a cert string are declared. There is
     * no path or getUrl here.
     */
    public static class GetBookCert {
        public static final HttpMethod METHOD = HttpMethod.POST;

        public static final String PARAM_ENCRY_KEY = "encryptionKey";
        public static final String PARAM_SELLER_ID = "salerId";
        public static final String PARAM_SELLER_USER_ID = "salerUserId";
        public static final String PARAM_DEVICE_ID = "deviceId";
        public static final String PARAM_DEVICE_KEY = "deviceKey";
        public static final String PARAM_MEDIA_ID = "mediaId";
        public static final String PARAM_IS_FULL = "isFull";
        public static final String PARAM_CHECKSUM = "checkSum";

        public static class Value {
            public String cert;
        }
    }

    /**
     * The reply's sign and signNonce fields share their names with the request keys "sign" and
     * "sign_nonce" declared beside them. All amounts are ints, and the call goes through
     * makeHttpsOauthUrl.
     */
    public static class TotalBookPaymentInfo {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static final String PARAM_BID = "bid";
        public static final String PARAM_SIGN = "sign";
        public static final String PARAM_SIGN_NO = "sign_nonce";

        public static class Value {
            public int bookPrice;
            public int payPrice;
            public int fullPriceTotal;
            public int needAmount;
            public int leftCurrency;
            public int cutPriceTotal;
            public String sign;
            public String signNonce;
        }

        public static String getUrl() {
            return makeHttpsOauthUrl(PATH_BUY_TOTAL_PAYMENT_INFO);
        }

    }

    /**
     * A minimum version code with a message, referenced by Book.tip and
     * BookThoughtDetail.Value.tip. Parcel order is min_version_code, then message, in both
     * methods.
     */
    public static class BookTip implements Parcelable {
        public int min_version_code;
        public String message;

        protected BookTip(Parcel in) {
            min_version_code = in.readInt();
            message = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(min_version_code);
            dest.writeString(message);
        }

        public static final Creator<BookTip> CREATOR = new Creator<BookTip>() {
            @Override
            public BookTip createFromParcel(Parcel in) {
                return new BookTip(in);
            }

            @Override
            public BookTip[] newArray(int size) {
                return new BookTip[size];
            }
        };
    }

    /**
     * POST through makeHttpsPublicUrl with a book id, catalog ids under PARAM_CAGELOG_ID, a
     * signature and a timestamp. Each DownloadUrlPair maps a catalog id to its address.
     */
    public static class DownloadUrls {
        public static final HttpMethod METHOD = HttpMethod.POST;

        public static final String PARAM_BOOK_ID = "book_id";
        public static final String PARAM_CAGELOG_ID = "catalog_ids";
        public static final String PARAM_SIGN = "sign";
        public static final String PARAM_TIME = "timestamp";

        public static class Value {
            public int duration;
            public int provider_type;
            /**
             * Starts as an empty list, so a Value built with new has a non-null urls list before
             * anything is assigned.
             */
            public List<DownloadUrlPair> urls = new ArrayList<>();
        }

        public static class DownloadUrlPair {
            public long catalog_id;
            public String url;
        }

        public static String getUrl() {
            return makeHttpsPublicUrl(PATH_DOWNLOAD_URLS);
        }

    }

    public static class OrderRecord {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static final String PARAM_BOOK_ID = "id";

        public static class Value {
            public boolean purchased;
            public List<Long> ids;

            /**
             * Returns null for a null record rather than an empty Value, so callers must check the
             * result. Otherwise purchased and ids come from record.isPurchased() and
             * record.getOwnChapters(), and the list reference is stored as returned.
             */
            public static Value build(BookOrderRecord record) {
                Value value;
                if (record != null) {
                    value = new Value();
                    value.purchased = record.isPurchased();
                    value.ids = record.getOwnChapters();
                } else {
                    value = null;
                }
                return value;
            }
        }

        public static String getUrl() {
            return makeHttpsOauthUrl(PATH_ORDER_RECORD_CHAPTER);
        }
    }

    public static class UserBookCollection {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static final String PARAM_OFFSET = "offset";
        public static final String PARAM_COUNT = "count";
        public static final String PARAM_TYPE = "type";

        public static class Value {
            public int total;
            public List<Book> books;
        }

        public static String getUrl() {
            return makeOauthUrl(PATH_USER_COLLECTION);
        }

    }

    /**
     * Builds the same URL as UserBookCollection, and both declare a type key. The difference here
     * is that the reply is read as booklists.
     */
    public static class UserBookListCollection {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static final String PARAM_OFFSET = "offset";
        public static final String PARAM_COUNT = "count";
        public static final String PARAM_TYPE = "type";

        public static class Value {
            public int total;
            public List<BookList> booklists;
        }

        public static class BookList {
            public long id;
            public int type;
            public long time;
            public String name;
            public String image;
            public String summary;
            public String backgroundColor;

            /**
             * Two BookList objects are equal when their ids match; otherwise equality falls back
             * to Object identity. For example, two entries with id 7 but different names compare
             * equal, so List.contains and List.remove find a list by id.
             */
            @Override
            public boolean equals(Object o) {
                if (o instanceof BookList && ((BookList) o).id == id) {
                    return true;
                }

                return super.equals(o);

            }
        }

        public static String getUrl() {
            return makeOauthUrl(PATH_USER_COLLECTION);
        }

    }

    public static class UserPurchasedCount {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static class Value {
            public int total;
        }

        public static String getUrl() {
            return makeHttpsOauthUrl(PATH_PURCHASED_COUNT);
        }

    }

    public static class UserFavoriteCount {
        public static final String PARAM_TYPE = "type";
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static class Value {
            public int total;
        }

        public static String getUrl() {
            return makeOauthUrl(PATH_FAVORITE_COUNT);
        }

    }

    public static class UserUnReadMessageCount {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static class Value {
            public int total;
        }

        public static String getUrl() {
            return makeOauthUrl(PATH_UNREAD_MESSAGE_COUNT);
        }
    }

    /**
     * TYPE_BY_CHARPTER is 0 and TYPE_BY_BOOK is 1, the same values as Book.PAY_TYPE_BY_CHAPTER and
     * PAY_TYPE_BY_BOOK. The purchased list is paged with offset and count over HTTPS.
     */
    public static class UserPurchased {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static final String PARAM_OFFSET = "offset";
        public static final String PARAM_COUNT = "count";

        public static final int TYPE_BY_CHARPTER = 0;
        public static final int TYPE_BY_BOOK = 1;

        public static class Value {
            public int total;
            public List<Book> books;
        }

        public static String getUrl() {
            return makeHttpsOauthUrl(PATH_USER_PURCHASED);
        }

    }

    /**
     * For an id, the reply gives plain purchased ids and a list of WholeBookPaid entries. Each
     * entry flags whether a book was bought whole.
     */
    public static class UserPurchasedIds {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static final String PARAM_ID = "id";

        public static class Value {
            public List<Long> ids;
            public List<WholeBookPaid> list;
        }

        public static class WholeBookPaid {
            public long id;
            public boolean whole;
        }

        public static String getUrl() {
            return makeHttpsOauthUrl(PATH_PURCHASED_IDS);
        }

    }

    /**
     * Requests the whole-purchase ids with an id and a signature, through makeHttpsOauthUrl.
     */
    public static class WholePurchasedBooks {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static final String PARAM_ID = "id";
        public static final String PARAM_SIGN = "sign";

        public static class Value {
            public List<Long> ids;
        }

        public static String getUrl() {
            return makeHttpsOauthUrl(PATH_USER_WHOLE_PURCHASED_IDS);
        }

    }

    /**
     * FavoriteList replies with Long ids, while AttendedList replies with Integer ids. Both take
     * type and id keys and go through makeOauthUrl.
     */
    public static class FavoriteList {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static final String PARAM_TYPE = "type";
        public static final String PARAM_ID = "id";

        public static class Value {
            public int total;
            public List<Long> ids;
        }

        public static String getUrl() {
            return makeOauthUrl(PATH_FAVORITE_LIST);
        }

    }

    public static class AttendedList {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static final String PARAM_TYPE = "type";
        public static final String PARAM_ID = "id";

        public static class Value {
            public int total;
            public List<Integer> ids;
        }

        public static String getUrl() {
            return makeOauthUrl(PATH_ATTENDED_LIST);
        }

    }

    /**
     * This coupon list is paged by index and size rather than offset and count, and takes a
     * query_type. Each CouponInfo nests fee and display details in CouponFeeInfo and
     * CouponDetailInfo.
     */
    public static class FlymeCoupon {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static final String PARAM_INDEX = "index";
        public static final String PARAM_SIZE = "size";
        public static final String PARAM_QUERY_TYPE = "query_type";

        public static class CouponInfo {
            public String coupon_code;
            public String name;
            public String description;
            public String client_redirect;
            public String consume_partners;
            public String send_partner;
            public boolean limit_partner;
            public String title;
            public String custom_flag;
            public long coupon_id;
            public long begin_time;
            public long end_time;
            public int status;
            public long index;
            public CouponFeeInfo coupon_fee_info;
            public CouponDetailInfo coupon_detail_info;
        }

        /**
         * reduce_cost and max_reduce_cost are doubles, while discount is an int. coupon_fee_type
         * is read alongside them.
         */
        public static class CouponFeeInfo {
            public int coupon_fee_type;
            public double reduce_cost;
            public double max_reduce_cost;
            public int discount;
        }

        public static class CouponDetailInfo {
            public String logo;
            public String style;
        }

        public static class Value {
            public int total;
            public List<CouponInfo> codes;
        }

        public static String getUrl() {
            return makeOauthUrl(PATH_COUPON_LIST);
        }

    }

    public static class HomePage {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static final String PARAM_CHANNEL = "channel";
        public static final String PARAM_COUNT = "count";
        public static final String PARAM_OFFSET = "offset";

        /**
         * Banners and banner ads arrive in separate lists, and each item carries its own idx.
         * entries, extensions and recommendations complete the page, and total and the count and
         * offset keys page the reply.
         */
        public static class Value {
            public List<Banner> banners;

            public List<BannerAD> bannerAds;

            public int total;
            public List<Entry> entries;
            public Extension extensions;
            public List<Recommend> recommendations;

        }

        /**
         * Groups the optional home-page extras: one Limit, one Special, and the lists of chart and
         * attend groups, each ordered by idx.
         */
        public static class Extension {
            public Limit limit;
            public Special special;
            public List<ChartGroup> charts;
            public List<AttendGroup> attends;
        }

        public static class Special {
            public long id;
            public String name;
            public String backgroundColor;
            public String image;

        }

        public static class Limit {
            public long id;
            public String name;
            public String backgroundColor;
            public String image;

        }

        /**
         * TYPE_COLUNM is 1 and TYPE_AUTHOR is 2, the same values as PostBody.PTYPE_COLUMN and
         * PTYPE_AUTHOR.
         */
        public static class AttendGroup {

            public static final int TYPE_COLUNM = 1;
            public static final int TYPE_AUTHOR = 2;

            public long id;
            public String name;
            public int type;
            public int idx;

        }

        public static class ChartGroup {
            public long id;
            public String name;
            public int idx;
        }

        /**
         * Entry types are 1, 2, 3, 4 and 6. No constant is declared for 5, and link gives an entry
         * a free-form target.
         */
        public static class Entry {
            public static final int TYPE_CHARTS = 1;
            public static final int TYPE_CATEGORIES = 2;
            public static final int TYPE_FREES = 3;
            public static final int TYPE_SPECIALS = 4;
            public static final int TYPE_FINDS = 6;

            public String name;
            public int type;
            public String backgroundColor;
            public String icon;
            public String image;
            public int idx;
            public String link;
        }

        /**
         * Banner types run from 1 to 7. content carries the payload whose meaning depends on type,
         * and dynamicData rides along unparsed.
         */
        public static class Banner {
            public static final int TYPE_BOOK = 1;
            public static final int TYPE_BOOKLIST = 2;
            public static final int TYPE_AUTHOR = 3;
            public static final int TYPE_COLUMN = 4;
            public static final int TYPE_WEB_URL = 5;
            public static final int TYPE_AD = 6;
            public static final int TYPE_DISCOUNT = 7;
            public String name;
            public String content;
            public int type;
            public String image;
            /**
             * 位置.
             */
            public int idx;
            public String backgroundColor;
            public String dynamicData;

            /**
             * Prints only the name and type, for example "[Summer 5]" for a web-link banner.
             */
            @Override
            public String toString() {
                return "[" + name + " " + type + "]";
            }
        }

        public static class BannerAD {
            public String adId;
            /**
             * 位置.
             */
            public int idx;
        }

        /**
         * contentType takes the CONTENT_TYPE_ values, recommendType the RECOMMEND_TYPE_ values,
         * and template a VIEW_TYPE_ string. contentId is a String, while column_id is a long.
         */
        public static class Recommend {

            public static final int CONTENT_TYPE_SUBJECT = 1;
            public static final int CONTENT_TYPE_OTHER = 2;
            public static final int CONTENT_TYPE_DISCOUNT = 3;

            public static final int RECOMMEND_TYPE_SUBJECT = 1;
            public static final int RECOMMEND_TYPE_AD = 2;
            public static final int RECOMMEND_TYPE_SPECIAL = 3;
            public static final int RECOMMEND_TYPE_FREE = 4;
            public static final int RECOMMEND_TYPE_BOOK_LIST = 5;
            public static final int RECOMMEND_TYPE_SMART = 6;

            public static final String VIEW_TYPE_DIGEST = "DIGEST";
            public static final String VIEW_TYPE_LIST = "LIST";
            public static final String VIEW_TYPE_ROW = "ROW";
            public static final String VIEW_TYPE_GRID = "GRID";
            public static final String VIEW_TYPE_GRID_BANNER = "GRIDBANNER";
            public static final String VIEW_TYPE_HEAD = "HEAD";
            public static final String VIEW_TYPE_AD = "AD";
            /**
             * The constant's name differs from its string, "COLUMN_BOOK_RECOMM", so the string,
             * not the name, is what appears in template.
             */
            public static final String VIEW_TYPE_SMART_RECOMMEND = "COLUMN_BOOK_RECOMM";
            public static final String VIEW_TYPE_BANNER = "BANNER";

            public long column_id;
            public int contentType;
            public String contentId;
            public int recommendType;
            public String summary;
            public String title;
            public String contentName;
            public String image;
            public String backgroundColor;
            /**
             * Refers to HomePage.BookList, the nearest class of that name. It is not
             * UserBookListCollection.BookList.
             */
            public List<BookList> booklists;
            public List<Book> books;
            public int booksNum;
            public String template;

            public int idx;
            public boolean hasMore;
            public String dynamicData;
        }

        /**
         * A lighter list record than UserBookListCollection.BookList, and it does not override
         * equals, so two instances are equal only if they are the same object.
         */
        public static class BookList {
            public long id;
            public String name;
            public String backgroundColor;
            public String image;
        }

        public static String getUrl() {
            return makePublicUrl(PATH_HOMEPAGE);
        }

    }

    /**
     * Categories nest three levels deep, Group to Category to ThirdCategory. ThirdCategory.id is
     * an int, while the two upper levels use long ids.
     */
    public static class CategoryGroups {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static class Value {
            public List<Group> groups;
        }

        public static class Group {
            public long id;
            public String name;
            public String icon;

            public List<Category> categories;
        }

        public static class Category {
            public long id;
            public String name;
            public String image;
            public String icon;
            public String backgroundColor;
            public List<ThirdCategory> thirdCategories;
        }

        public static class ThirdCategory {
            public int id;
            public String name;
            public String image;
            public String icon;
            public String backgroundColor;
        }

        public static String getUrl() {
            return makePublicUrl(PATH_CATEGORY_LIST);
        }

    }

    /**
     * Filters a category's books by id, end status, pay type, third category and sub_condition,
     * and pages with offset and count through makePublicUrl.
     */
    public static class CategoryDetail {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static final String PARAM_ID = "id";
        public static final String PARAM_END = "end_status";
        public static final String PARAM_PAY = "free_type";
        public static final String PARAM_OFFSET = "offset";
        public static final String THIRD_CATEGORY_ID = "third_category_id";
        /**
         * 查询分类列表时，添加子分类条件 "subcondition":"childrenCategories:6,8,ageStage:12 | 18,20"
         */
        public static final String SUB_CONDITION = "sub_condition";
        public static final String PARAM_COUNT = "count";

        public static class Value {
            public int total;
            public List<Book> books;
        }

        public static String getUrl() {
            return makePublicUrl(PATH_CATEGORY_DETAIL);
        }

    }

    /**
     * Author uses boxed Integer and Boolean fields, so absent values stay null. The exception is
     * attend, which starts as false.
     */
    public static class Authors {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static final String PARAM_ID = "id";
        public static final String PARAM_OFFSET = "offset";
        public static final String PARAM_COUNT = "count";

        public static class Value {
            public int total;
            public List<Author> authors;
        }

        public static class Author {
            public Integer id;
            public String name;
            public String summary;
            public String icon;
            public Boolean attend = false;
            public Integer count;
        }

        public static String getUrl() {
            return makePublicUrl(PATH_AUTHOR_LIST);
        }

    }

    /**
     * Column also uses boxed fields, so attend, force and count are null when not set.
     * BooklistDetail.Value reuses this type for its publisher.
     */
    public static class Columns {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static final String PARAM_ID = "id";
        public static final String PARAM_OFFSET = "offset";
        public static final String PARAM_COUNT = "count";

        public static class Value {
            public int total;
            public List<Column> columns;
        }

        public static class Column {
            public Integer id;
            public String name;
            public String summary;
            public String icon;
            public Boolean attend;
            public Integer count;
            public Boolean force;
        }

        public static String getUrl() {
            return makePublicUrl(PATH_COLUMN_LIST);
        }
    }

    /**
     * The reply holds full BookDetail.Value records rather than plain Book entries.
     */
    public static class DefaultBooks {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static class Value {
            public List<BookDetail.Value> books;
        }

        public static String getUrl() {
            return makePublicUrl(PATH_DEFAULT_BOOKS);
        }
    }

    /**
     * Favorite, Attend and FavoriteBatch share one POST shape: an id or ids, a type and a flag,
     * each through makeOauthUrl. FavoriteBatch reads value as a Boolean, while the other two read
     * it as an int.
     */
    public static class Favorite {
        public static final HttpMethod METHOD = HttpMethod.POST;

        public static final String PARAM_ID = "id";
        public static final String PARAM_TYPE = "type";
        public static final String PARAM_FLAG = "flag";

        public static class Value {
            public int code;
            public String message;
            public String redirect;
            public int value;
        }

        public static String getUrl() {
            return makeOauthUrl(PATH_FAVORITE);
        }

    }

    public static class Attend {
        public static final HttpMethod METHOD = HttpMethod.POST;

        public static final String PARAM_ID = "id";
        public static final String PARAM_TYPE = "type";
        public static final String PARAM_FLAG = "flag";

        public static class Value {
            public int code;
            public String message;
            public String redirect;
            public int value;
        }

        public static String getUrl() {
            return makeOauthUrl(PATH_ATTEND);
        }

    }

    public static class FavoriteBatch {
        public static final HttpMethod METHOD = HttpMethod.POST;

        public static final String PARAM_ID = "ids";
        public static final String PARAM_TYPE = "type";
        public static final String PARAM_FLAG = "flag";

        public static class Value {
            public int code;
            public String message;
            public String redirect;
            public Boolean value;
        }

        public static String getUrl() {
            return makeOauthUrl(PATH_FAVORITE_BATCH);
        }

    }

    public static class CoinsBill {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static final String PARAM_COUNT = "count";
        public static final String PARAM_OFFSET = "offset";

        /**
         * Either constructor works. The three-argument form fills content, bill_time and amount in
         * that order, and the empty one leaves them at defaults.
         */
        public static class CoinsBillItem {
            public String content;
            public int bill_time;
            public int amount;

            public CoinsBillItem() {
            }

            public CoinsBillItem(String content, int bill_time, int amount) {
                this.content = content;
                this.bill_time = bill_time;
                this.amount = amount;
            }
        }

        public static class Value {
            public ArrayList<CoinsBillItem> bills;
            public int total;
        }


        public static String getUrl() {
            return makeHttpsOauthUrl(PATH_CURRENCY_BILL);
        }

    }

    /**
     * Details are paired with serverDate in the reply. The two-argument item constructor takes
     * amount first, then valid_date.
     */
    public static class CoinsDetail {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static class CoinsDetailItem {
            public int amount;
            public int valid_date;

            public CoinsDetailItem() {
            }

            public CoinsDetailItem(int amount, int valid_date) {
                this.amount = amount;
                this.valid_date = valid_date;
            }
        }

        public static class Value {
            public long serverDate;
            public ArrayList<CoinsDetailItem> details;
        }


        public static String getUrl() {
            return makeHttpsOauthUrl(PATH_CURRENCY_DETAIL);
        }

    }

    /**
     * The reply splits the balance into partial_currency and total_currency. Like the bill and
     * detail calls, it goes through makeHttpsOauthUrl.
     */
    public static class BookCoins {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static class Value {
            public int partial_currency;
            public int total_currency;
        }

        public static String getUrl() {
            return makeHttpsOauthUrl(PATH_CURRENCY);
        }

    }

    public static class BookCoinsPromotion {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static class Value {
            public String benefit;
        }

        public static String getUrl() {
            return makePublicUrl(PATH_PROMOTION_INFO);
        }
    }

    /**
     * Recharge packages are read together with one benefit text and two int flags, and fetched
     * without authentication.
     */
    public static class ComboInfo {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static class ComboItemFromServer {
            public long id;
            public String name;
            public int rechargeCurrencyAmount;
            public int presentCurrencyAmount;
            public int price;
        }

        public static class Value {
            public List<ComboItemFromServer> packages;
            public String benefit;
            public int isHighlight;//是否显示外层benefit，后台下发0,1其中1为 显示外层benefit
            public int isPromotion;//是否有折扣优惠
        }

        public static String getUrl() {
            return makePublicUrl(PATH_COMBO_LIST);
        }
    }

    /**
     * Pairs a Cart.FullCut benefit with its books. The reply also carries a total and a
     * serverTime, and the request is paged by offset and count for a given id.
     */
    public static class FullCutBookList {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static final String PARAM_COUNT = "count";
        public static final String PARAM_OFFSET = "offset";
        public static final String PARAM_ID = "id";

        public static class Value {
            public Cart.FullCut benefitInfo;
            public List<Book> books;
            public int total;
            public int serverTime;
        }

        public static String getUrl() {
            return makePublicUrl(PATH_FULL_CUT_BOOK_LIST);
        }
    }

    public static class CartBooksCount {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static class Value {
            public int total;
        }

        public static String getUrl() {
            return makeOauthUrl(PATH_CART_BOOK_COUNT);
        }
    }

    public static class HotWord {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static class Value {
            public List<String> words;
        }

        public static String getUrl() {
            return makePublicUrl(PATH_HOT_WORD);
        }
    }

    /**
     * Where HotWord returns one flat list of words, the bundle returns a list per int channel.
     */
    public static class HotWordBundle {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static class HotWordList {
            public int channel;
            public List<String> words;
        }

        public static class Value {
            public List<HotWordList> channels;
        }

        public static String getUrl() {
            return makePublicUrl(PATH_HOT_WORD_BUNDLE);
        }
    }

    /**
     * BookSpecial and SpecialBooks share PATH_BOOK_SPECIAL and the same paging keys. BookSpecial
     * uses makePublicUrl, and SpecialBooks uses makeHttpsPublicUrl and also reads an image and a
     * background color.
     */
    public static class BookSpecial {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static final String PARAM_OFFSET = "offset";
        public static final String PARAM_COUNT = "count";

        public static class Value {
            public int total;
            public List<Book> books;
        }

        public static String getUrl() {
            return makePublicUrl(PATH_BOOK_SPECIAL);
        }

    }

    public static class SearchResults {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static final String PARAM_WORDS = "words";
        public static final String PARAM_COUNT = "count";

        public static class Value {
            public int total;
            /**
             * Both lists start empty, so a Value built with new has no null lists. The instance
             * field value further down is separate from this nested type.
             */
            public List<Book> books = new ArrayList<>();
            public List<Author> authors = new ArrayList<>();
        }

        /**
         * Narrower than Authors.Author: it has no attend or count.
         */
        public static class Author {
            public Integer id;
            public String name;
            public String summary;
            public String icon;
        }

        public Value value;

        public static String getUrl() {
            return makePublicUrl(PATH_SEARCH);
        }
    }

    /**
     * One AppResultEntity per result kind: ebook, music and video. Each pairs its items with a
     * Rules record holding cp and rule strings.
     */
    public static class SearchWholeResults {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static final String PARAM_SEARCH_ID = "search_id";
        public static final String PARAM_SESSION_ID = "session_id";
        public static final String PARAM_TYPE = "biz_type";
        public static final String PARAM_PAGE = "page";
        public static final String PARAM_LIMIT = "limit";
        public static final String PARAM_WORDS = "keyword";
        public static final String PARAM_CATEGORY = "category";
        public static final String PARAM_SUB_CATEGORY = "sub_category";


        public static class Value {
            public AppResultEntity ebook;
            public AppResultEntity music;
            public AppResultEntity video;
        }

        public static class AppResultEntity {
            public Rules rules;
            public List<ResultEntity> items;
        }

        public static class Rules {
            public String cp;
            public String rule;
        }

        public static class ResultEntity {
            public String id;
            public String cover;
            public String title;
            public String owner;
            public String source;
            public String link;
            public String link_type;
        }


        public static String getUrl() {
            return makePublicUrl(PATH_SEARCH_WHOLE);
        }

    }


    /**
     * The reply carries searchId and sessionId. The request declares matching search_id and
     * session_id keys, together with the keyword and paging keys.
     */
    public static class SearchHintResult {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static final String PARAM_WORDS = "keyword";
        public static final String PARAM_INDEX = "page";
        public static final String PARAM_SIZE = "limit";
        public static final String PARAM_CATEGORY = "category";
        public static final String PARAM_SUB_CATEGORY = "sub_category";
        public static final String PARAM_SESSION_ID = "session_id";
        public static final String PARAM_SEARCH_ID = "search_id";

        public static class Value {
            public String searchId;
            public String sessionId;
            public Rules rules;
            public List<HintEntity> items;
        }

        public static class Rules {
            public String cp;
            public String rule;

        }

        public static class HintEntity {
            public String tip;
        }


        public static String getUrl() {
            return makePublicUrl(PATH_SEARCH_HINT);
        }

    }


    public static class FlymeUserInfo {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static final String PARAM_ACCESS_TOKEN = "access_token";

        public static class Value {
            public String email;
            public String icon;
            public String nickname;
            public String phone;
            public String flyme;
            public long userId;
        }

        /**
         * Returns a fixed absolute address instead of using a BaseServerApi builder or makePayUrl.
         * The access token is passed as the "access_token" key.
         */
        public static String getUrl() {
            return "https://member.vendor.example/uc/oauth/member/getDetail";
        }

    }

    public static class FlymeAccountBalance {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static final String PARAM_ACCESS_TOKEN = "access_token";

        public static class Value {
            public double accountDeposit;
            public double accountHandselDeposit;
        }

        /**
         * The only class here that builds its address with makePayUrl. The reply's two deposits
         * are doubles.
         */
        public static String getUrl() {
            return makePayUrl(PATH_ACCOUNT_BALANCE);
        }

    }

    /**
     * Each UserActivity pairs one of the ACTIVITY_TYPE_ values with a scope: ACTIVITY_SCOPE_ALL,
     * ACTIVITY_SCOPE_CATALOG, ACTICITY_SCOPE_COLUMN or ACTIVITY_SCOPE_BOOKLIST. resourceIds lists
     * the ids inside that scope.
     */
    public static class UserActivityList {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static final int ACTIVITY_TYPE_FREE_READ = 1;
        public static final int ACTIVITY_TYPE_FREE_DOWNLOAD = 2;
        public static final int ACTIVITY_TYPE_DISCOUNT = 3;

        public static final int ACTIVITY_SCOPE_ALL = 1;
        public static final int ACTIVITY_SCOPE_CATALOG = 2;
        public static final int ACTICITY_SCOPE_COLUMN = 3;
        public static final int ACTIVITY_SCOPE_BOOKLIST = 4;

        public static class Value {
            public List<UserActivity> activities;

        }

        public static class UserActivity {
            //活动id
            public int id;
            //过期时间 s
            public int expireTime;
            //1 免费阅读 2 免费下载 3 折扣活动
            public int type;
            //活动范围 1全局 2目录 3栏目 4书单
            public int scope;
            public List<Long> resourceIds;
        }

        public static String getUrl() {
            return makeHttpsOauthUrl(PATH_USER_ACTIVITIES);
        }
    }


    /**
     * Posts the appeal text under "appealDetail" through makeHttpsOauthUrl. The reply holds only
     * an int result.
     */
    public static class Appeal {
        public static final HttpMethod METHOD = HttpMethod.POST;

        public static final String PARAM_DETAIL = "appealDetail";

        public static class Value {
            public int result;
        }

        public static String getUrl() {
            return makeHttpsOauthUrl(PATH_APPEAL_ADD);
        }

    }

    public static class ServerConfig {
        public static final HttpMethod METHOD = HttpMethod.GET;

        /**
         * Server parameters come back as string keys mapped to string values, with no typing, so
         * any conversion to numbers or flags happens outside this class.
         */
        public static class Value {
            public Map<String, String> parameters;
        }

        public static String getUrl() {
            return makePublicUrl(PATH_GET_SERVER_CONFIG);
        }
    }

    /**
     * Posts a type through makeUrl and replies with a new id. The ATTEND_TYPE_ constants on Value
     * are 1 and 2.
     */
    public static class UserGenerate {
        public static final HttpMethod METHOD = HttpMethod.POST;

        public static final String PARAM_TYPE = "type";

        public static class Value {
            public static final int ATTEND_TYPE_NETWORK_LITERAL = 1;
            public static final int ATTEND_TYPE_PUBLICATIONS = 2;
            public long id;
        }

        public static String getUrl() {
            return makeUrl(PATH_USER_GENERATE);
        }

    }

    /**
     * Posts an authorization code through makeUrl. The reply carries the uid, the access and
     * refresh tokens, an int expiresIn and the token type.
     */
    public static class AuthToken {
        public static final HttpMethod METHOD = HttpMethod.POST;

        public static final String PARAM_CODE = "code";

        public static class Value {
            public long uid;
            public String accessToken;
            public String refreshToken;
            public int expiresIn;
            public String tokenType;
        }

        public static String getUrl() {
            return makeUrl(PATH_OAUTH_TOKEN);
        }
    }

    /**
     * Posts the refresh token under the key "refreshToken", whose constant is named
     * PARAM_REFRESH_TOKE. The reply holds a new token pair without a uid.
     */
    public static class AuthRefresh {
        public static final HttpMethod METHOD = HttpMethod.POST;

        public static final String PARAM_REFRESH_TOKE = "refreshToken";

        public static class Value {
            public String accessToken;
            public String refreshToken;
            public int expiresIn;
            public String tokenType;
        }

        public static String getUrl() {
            return makeUrl(PATH_OAUTH_REFRESH);
        }
    }

    /**
     * Posts a token and replies with an id, again through plain makeUrl.
     */
    public static class OauthAuthenticate {
        public static final HttpMethod METHOD = HttpMethod.POST;

        public static final String PARAM_TOKEN = "token";

        public static class Value {
            public long id;
        }

        public static String getUrl() {
            return makeUrl(PATH_OAUTH_AUTHENTICATE);
        }
    }

    /**
     * This ChartGroup nests inside Charts and carries books beside the charts. The top-level
     * ChartGroup class further down has coverImage and imageColor but no books.
     */
    public static class Charts {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static final String PARAM_ID = "id";

        public static class Value {
            public List<ChartGroup> groups;
        }

        public static class ChartGroup {
            public Integer id;
            public String name;
            public String icon;
            public String image;
            public String backgroundColor;
            public List<Chart> charts;
            public List<Book> books;
        }

        public static class Chart {
            public long id;
            public String name;
        }

        public static String getUrl() {
            return makePublicUrl(PATH_CHARTS);
        }

    }

    /**
     * Builds the same URL as Charts, with the same verb, but declares an extra "ids" key and a
     * different reply shape.
     */
    public static class ChartGroup {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static final String PARAM_ID = "id";
        public static final String PARAM_ID_NEW = "ids";

        public static class Value {
            public List<Group> groups;
        }

        public static class Group {
            public Integer id;
            public String name;
            public String icon;
            public String image;
            public String imageColor;
            public String backgroundColor;
            /**
             * 榜单页面背景图
             */
            public String coverImage;
            public List<Chart> charts;
        }

        public static class Chart {
            public long id;
            public String name;
        }

        public static String getUrl() {
            return makePublicUrl(PATH_CHARTS);
        }

    }

    /**
     * The books are RankListBook, a Book with an int trend.
     */
    public static class ChartDetail {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static final String PARAM_ID = "id";
        public static final String PARAM_OFFSET = "offset";
        public static final String PARAM_COUNT = "count";

        public static class Value {
            public int total;
            public List<RankListBook> books;
        }

        public static String getUrl() {
            return makePublicUrl(PATH_CHART_DETAIL);
        }

    }

    public static class BookDetail {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static final String PARAM_ID = "id";

        /**
         * PAY_TYPE_CHATPER is 0 and PAY_TYPE_BOOK is 1, the same values as
         * Book.PAY_TYPE_BY_CHAPTER and PAY_TYPE_BY_BOOK.
         */
        public static final int PAY_TYPE_CHATPER = 0;
        public static final int PAY_TYPE_BOOK = 1;

        /**
         * Extra publishing data for a book. The Parcel constructor reads bookId, id, isbn,
         * publish_date, publisher, search_weight, sub_title and forword in the exact order
         * writeToParcel writes them.
         */
        public static class BookExtend implements Parcelable {

            public long bookId;
            public long id;
            public String isbn;
            public int publish_date = 0;
            public String publisher;
            public double search_weight;
            public String sub_title;
            public String forword;

            public BookExtend() {

            }

            protected BookExtend(Parcel in) {
                bookId = in.readLong();
                id = in.readLong();
                isbn = in.readString();
                publish_date = in.readInt();
                publisher = in.readString();
                search_weight = in.readDouble();
                sub_title = in.readString();
                forword = in.readString();
            }

            public static final Creator<BookExtend> CREATOR = new Creator<BookExtend>() {
                @Override
                public BookExtend createFromParcel(Parcel in) {
                    return new BookExtend(in);
                }

                @Override
                public BookExtend[] newArray(int size) {
                    return new BookExtend[size];
                }
            };

            @Override
            public String toString() {
                return "BookExtend{" +
                        "bookId=" + bookId +
                        ", id=" + id +
                        ", isbn='" + isbn + '\'' +
                        ", publish_date=" + publish_date +
                        ", publisher='" + publisher + '\'' +
                        ", search_weight=" + search_weight +
                        ", sub_title='" + sub_title + '\'' +
                        ", forword='" + forword + '\'' +
                        '}';
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeLong(bookId);
                dest.writeLong(id);
                dest.writeString(isbn);
                dest.writeInt(publish_date);
                dest.writeString(publisher);
                dest.writeDouble(search_weight);
                dest.writeString(sub_title);
                dest.writeString(forword);
            }
        }

        public static class Value extends Book {
            public int wordTotal;
            public int size;
            public String copyright;
            public String tags;
            public boolean collect;
            public int bookProgress;
            public long chapterId;
            public int paragraphIdx;
            public int wordIdx;
            public int charIdx;
            public String fileId;

            public List<String> catalog;
            public List<Author> authors;
            public BookExtend book_extend;

            @Override
            public String toString() {
                return "Value{" +
                        "wordTotal=" + wordTotal +
                        ", size=" + size +
                        ", copyright='" + copyright + '\'' +
                        ", tags='" + tags + '\'' +
                        ", collect=" + collect +
                        ", catalog=" + catalog +
                        ", authors=" + authors +
                        ", book_extend=" + book_extend +
                        '}';
            }

            /**
             * Free when freeType is FREE_FOR_ALL, or when currentTotalPrice is 0, or when freeType
             * is FREE_LIMIT and the current time divided by 1000 lies strictly between
             * limitTimeBegin and limitTimeEnd. For example, with bounds 1000 and 2000, a time of
             * 1,500,000 gives 1500 and the book is free. A time of 2,000,000 gives 2000, which is
             * not below the end, so it is not free.
             */
            public boolean isBookFree() {
                return freeType == FREE_FOR_ALL || currentTotalPrice == 0
                        || (freeType == FREE_LIMIT && limitTimeEnd > EBookUtils.getCurrentTime(Abase.getContext()) / 1000 && limitTimeBegin < EBookUtils.getCurrentTime(Abase.getContext()) / 1000);
            }

            public Value() {
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Calls Book's writeToParcel first so the Parcel constructor can consume Book's fields
             * before its own. collect is written as one byte, 1 or 0.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                super.writeToParcel(dest, flags);
                dest.writeInt(wordTotal);
                dest.writeInt(size);
                dest.writeString(copyright);
                dest.writeString(tags);
                dest.writeByte(collect ? (byte) 1 : (byte) 0);
                dest.writeStringList(catalog);
                dest.writeList(authors);
                dest.writeParcelable(book_extend, flags);
            }

            /**
             * super(in) must run first, matching the order in which writeToParcel wrote the
             * fields. authors is created before readList because readList fills an existing list,
             * and the Author class loader lets the list's parcelled elements be restored.
             */
            protected Value(Parcel in) {
                super(in);
                wordTotal = in.readInt();
                size = in.readInt();
                copyright = in.readString();
                tags = in.readString();
                collect = in.readByte() != 0;
                catalog = in.createStringArrayList();
                authors = new ArrayList<>();
                in.readList(authors, Author.class.getClassLoader());
                book_extend = in.readParcelable(BookExtend.class.getClassLoader());
            }

            public static final Creator<Value> CREATOR = new Creator<Value>() {
                @Override
                public Value createFromParcel(Parcel in) {
                    return new Value(in);
                }

                @Override
                public Value[] newArray(int size) {
                    return new Value[size];
                }
            };
        }

        /**
         * Parcelled in the order id, name, icon, summary. The Parcel constructor must keep this
         * order.
         */
        public static class Author implements Parcelable {
            public long id;
            public String name;
            public String icon;
            public String summary;

            @Override
            public String toString() {
                return "Author{" +
                        "id=" + id +
                        ", name='" + name + '\'' +
                        ", icon='" + icon + '\'' +
                        ", summary='" + summary + '\'' +
                        '}';
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeLong(id);
                dest.writeString(name);
                dest.writeString(icon);
                dest.writeString(summary);
            }

            public Author() {
            }

            protected Author(Parcel in) {
                id = in.readLong();
                name = in.readString();
                icon = in.readString();
                summary = in.readString();
            }

            public static final Creator<Author> CREATOR = new Creator<Author>() {
                @Override
                public Author createFromParcel(Parcel in) {
                    return new Author(in);
                }

                @Override
                public Author[] newArray(int size) {
                    return new Author[size];
                }
            };
        }

        public static String getUrl() {
            return makePublicUrl(PATH_BOOK_DETAIL);
        }
    }

    public static class FreeLimitBooks {
        public static final String PARAM_OFFSET = "offset";
        public static final String PARAM_COUNT = "count";

        public static final HttpMethod METHOD = HttpMethod.GET;

        public static class Value {
            public int total;
            public List<Book> books;
            public String image;
            public String backgroundColor;
        }

        public static String getUrl() {
            return BaseServerApi.makeHttpsPublicUrl(PATH_FREE_LIMIT_LIST);
        }

    }

    public static class SpecialBooks {
        public static final String PARAM_OFFSET = "offset";
        public static final String PARAM_COUNT = "count";

        public static final HttpMethod METHOD = HttpMethod.GET;

        public static class Value {
            public int total;
            public List<Book> books;
            public String image;
            public String backgroundColor;
        }

        public static String getUrl() {
            return BaseServerApi.makeHttpsPublicUrl(PATH_BOOK_SPECIAL);
        }

    }

    /**
     * STATUS_ONSHELF is 1 and STATUS_OFFSHELF is 0, the same values as Book's status constants.
     * The publisher is read as a Columns.Column.
     */
    public static class BooklistDetail {
        public static final String PARAM_ID = "id";

        public static final HttpMethod METHOD = HttpMethod.GET;

        public static final int STATUS_ONSHELF = 1; // 上架
        public static final int STATUS_OFFSHELF = 0;

        public static class Value {
            public long id;
            public String name;
            public String backgroundColor;
            public String image;
            public String summary;
            public Columns.Column publisher;
            public List<Book> books;
            public long time;
            public int status;
        }

        public static String getUrl() {
            return makePublicUrl(PATH_BOOKLIST_DETAIL);
        }

    }

    /**
     * Builds its address with makeUrl rather than makePublicUrl. Its Value, like
     * AuthorDetail.Value, also holds a nested Value of its own type.
     */
    public static class ColumnDetail {
        public static final String PARAM_ID = "id";

        public static final HttpMethod METHOD = HttpMethod.GET;

        public static class Value {
            public long id;
            public String name;
            public String image;
            public String summary;
            public Long count;
            public List<Book> booklists;
            public Value value;
        }

        public static String getUrl() {
            return makeUrl(PATH_COLUMN_DETAIL);
        }

    }

    public static class AuthorDetail {
        public static final String PARAM_ID = "id";

        public static final HttpMethod METHOD = HttpMethod.GET;

        public static class Value {
            public long id;
            public String name;
            public String backgroundColor;
            public String image;
            public String summary;
            public Long count;
            public boolean attend;
            public List<Book> books;
            public Value value;
        }

        public static String getUrl() {
            return makePublicUrl(PATH_AUTHOR_DETAIL);
        }

    }

    /**
     * The comment itself is a CommentParam holding book id, title, star rating and content, sent
     * under the key "comment". The reply returns a result and the new commentId.
     */
    public static class AddComment {
        public static final HttpMethod METHOD = HttpMethod.POST;

        public static final String PARAM_COMMENT = "comment";

        public static class CommentParam {
            public long bookId;
            public String bookTitle;
            public int star;
            public String content;
        }

        public static class Value {
            public int result;
            public long commentId;
        }

        public static String getUrl() {
            return makeHttpsOauthUrl(PATH_COMMENT_ADD);
        }
    }

    /**
     * A delete sent as GET through makeHttpsOauthUrl. It identifies the comment by id, book_id,
     * router_id and type.
     */
    public static class DeleteComment {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static final String PARAM_ID = "id";
        public static final String PARAM_BOOK_ID = "book_id";
        public static final String PARAM_ROUTER_ID = "router_id";
        public static final String PARAM_TYPE = "type";

        public static class Value {
            public int result;
        }

        public static String getUrl() {
            return makeHttpsOauthUrl(PATH_COMMENT_DELETE);
        }
    }

    public static class UserMessages {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static final String PARAM_OFFSET = "offset";
        public static final String PARAM_COUNT = "count";

        public static class Value {
            public int total;
            public int unreadTotal;
            public List<UserMessage> messages;
        }

        public static String getUrl() {
            return makeHttpsOauthUrl(PATH_MESSAGE_GET);
        }
    }

    public static class UserMessage {
        public long id;
        public long refId;//0为系统消息，非0为评论消息
        public long refRouterId;
        public String userName;
        public String icon;
        public String content;
        public String title;
        public int type;
        public int createTime;
        public int isRead;
    }

    public static class UpdateMessage {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static final String PARAM_IDS = "ids";

        public static class Value {
            public int result;
        }

        public static String getUrl() {
            return makeHttpsOauthUrl(PATH_MESSAGE_UPDATE);
        }
    }

    /**
     * Sent as GET with the payload under "praise". PraiseParam carries an operate type, a type and
     * the two reference ids.
     */
    public static class PraiseChange {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static final String PARAM_PRAISE = "praise";

        public static class Value {
            public int result;
        }

        public static class PraiseParam {
            public int operateType;
            public int type;
            public long refId;
            public long refRouterId;
        }

        public static String getUrl() {
            return makeHttpsOauthUrl(PATH_COMMENT_PRAISE);
        }
    }

    /**
     * Posts a reply under the key "reply", although its constant is named PARAM_COMMENT. It uses
     * makeOauthUrl rather than the HTTPS builder.
     */
    public static class AddReply {
        public static final HttpMethod METHOD = HttpMethod.POST;

        public static final String PARAM_COMMENT = "reply";

        public static class Value {
            public int result;
            public long id;
        }

        public static String getUrl() {
            return makeOauthUrl(PATH_REPLY_ADD);
        }
    }

    public static class CommentTemplate {
        //短评时间戳
        public int commentTime;
        //短评内容
        public String content;
        //短评id
        public long id;
        //是否已经点赞
        public int isPraise;
        //是否是作者
        public int isAuthor;
        //点赞数
        public int praiseCount;
        //评论回复列表
        public List<Reply> replies;
        //回复数量
        public int replyCount;
        // 0:短评 1:书评
        public int dataType;
        public int star;
        //用户头像
        public String icon;
        //用户id
        public long userId;
        //用户昵称
        public String userName;

        /**
         * Equal when the other object is a CommentTemplate with the same id; otherwise it falls
         * back to Object identity. For example, two comments with id 42 but different content
         * compare equal.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof CommentTemplate && ((CommentTemplate) o).id == id) {
                return true;
            }

            return super.equals(o);

        }
    }

    public static class BookComment extends CommentTemplate {

        /**
         * Checks for a BookComment first, then defers to CommentTemplate.equals. So a BookComment
         * and a plain CommentTemplate with the same id are still equal through that second check.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof BookComment && ((BookComment) o).id == id) {
                return true;
            }

            return super.equals(o);

        }
    }

    public static class CommentDetail {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static final String PARAM_BOOK_ID = "book_id";
        public static final String PARAM_COMMENT_ID = "comment_id";
        public static final String PARAM_OFFSET = "offset";
        public static final String PARAM_COUNT = "count";

        public static class Value {
            public int total;
            public BookComment commentInfo;
            public BookInfo bookInfo;
            public List<Reply> replies;
        }

        public static class BookInfo {
            public long id;
            public String image;
            public String name;
            public String author;
        }

        /**
         * Both branches use an HTTPS builder. logined only chooses between the authenticated and
         * the public one.
         */
        public static String getUrl(boolean logined) {
            return logined ? makeHttpsOauthUrl(PATH_COMMENT_DETAIL) : makeHttpsPublicUrl(PATH_COMMENT_DETAIL);
        }

    }

    /**
     * Reads a book's latest and selected comments in two separate lists. The request is paged with
     * offset and count and can name a user with "uid".
     */
    public static class BookComments {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static final String PARAM_BOOK_ID = "book_id";
        public static final String PARAM_OFFSET = "offset";
        public static final String PARAM_COUNT = "count";
        public static final String PARAM_USER_ID = "uid";

        public static class Value {
            public int total;
            //最新评论列表
            public List<BookComment> latestComments;
            //精选评论列表
            public List<BookComment> selectedComments;
        }

        public static String getUrl(boolean isLogin) {
            return isLogin ? makeHttpsOauthUrl(PATH_BOOK_COMMENTS) : makeHttpsPublicUrl(PATH_BOOK_COMMENTS);
        }

    }

    public static class AddReport {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static final String PARAM_REPORT = "report";

        public static class Value {
            public int result;
        }

        public static String getUrl() {
            return makeOauthUrl(PATH_ADD_REPORT);
        }
    }

    public static class BookDetailComment {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static final String PARAM_BOOK_ID = "book_id";

        public static class Value {
            public int total;
            public List<BookComment> comments;
        }

        public static String getUrl(boolean isLogin) {
            return isLogin ? makeHttpsOauthUrl(PATH_BOOK_COMMENT) : makeHttpsPublicUrl(PATH_BOOK_COMMENT);
        }

    }

    public static class BookDetailRecommend {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static final String PARAM_BOOK_ID = "book_id";
        public static final String PARAM_AUTHOR_ID = "author_id";

        public static class Value {
            public List<Book> books;
        }

        public static String getUrl() {
            return makePublicUrl(PATH_BOOKDETAIL_RECOMMEND);
        }

    }

    public static class RecommendBook {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static final String PARAM_BOOK_ID = "book_id";
        public static final String PARAM_AUTHOR_ID = "author_id";

        public static class Value {
            public List<Book> books;
        }

        public static String getUrl() {
            return makePublicUrl(PATH_RECOMMEND_BOOKS);
        }
    }

    /**
     * The full book record shared by most lists. It adds link, pricing, special-offer, free-window
     * and full-cut fields on top of BookCompact, and its Parcel constructor must mirror
     * writeToParcel field for field after super.
     */
    public static class Book extends BookCompact {

        public static final int STATUS_ONSHELF = 1; // 上架
        public static final int STATUS_OFFSHELF = 0;

        public static final int END_STATE_SERIALIZING = 0;
        public static final int END_STATE_FINISHED = 1;

        public static final int PAY_TYPE_BY_CHAPTER = 0;
        public static final int PAY_TYPE_BY_BOOK = 1;

        public static final int MARK_NONE = 0;
        // 独家
        public static final int MARK_EXCLUSIVE = 1;
        public static final int MARK_INITIAL = 2;

        public static final int FREE_NONE = 0;
        public static final int FREE_FOR_ALL = 1;
        public static final int FREE_FOR_VIP = 2;
        public static final int FREE_LIMIT = 3;

        public static final int SPECIAL_DISCOUNT = 1;
        public static final int SPECIAL_UNIFORM_PRICE = 2;
        public static final int SPECIAL_FREE_PRICE = 3;

        /**
         * Rebuilds a Book through the protected Parcel constructor. SignRecommendInfo also relies
         * on this CREATOR to read its book list.
         */
        public static final Creator<Book> CREATOR = new Creator<Book>() {
            @Override
            public Book createFromParcel(Parcel in) {
                return new Book(in);
            }

            @Override
            public Book[] newArray(int size) {
                return new Book[size];
            }
        };

        public String linkType;
        public String link;
        public String source;

        public int payType;
        /**
         * Indicate book's mark, such as 独家, 新书, etc.
         */
        public int mark;
        public String thirdCategory;
        public String shareLink;
        /**
         * 下载链接.
         */
        public String downloadUrl;
        public String trialUrl;
        public String author;
        public String summary;
        public String category;
        public String categoryBackgroundColor;
        /**
         * Indicate book's special offer type, such as discount, free, etc..
         * Should be one of SPECIAL_DISCOUNT, SPECIAL_UNIFORM_PRICE or SPECIAL_FREE_PRICE;
         */
        public int specialType;
        public String specialContent;
        public int specialOffer;
        public int specialTimeBegin;
        public int specialTimeEnd;
        /**
         * Default is FREE_NONE.
         */
        public int freeType;
        public int limitTimeBegin;
        public int limitTimeEnd;
        public int rootCategoryId;
        public int originalTotalPrice;
        public int currentTotalPrice;
        public int wordPrice;
        /**
         * When buy this book, a tip need to show.
         */
        public BookTip tip;
        public String forword;
        /**
         * 算法版本
         */
        public String algorithmVersion;
        /**
         * 满折id
         */
        public int benefitId = -1;
        /**
         * 满折类型
         */
        public int fullcutType = 1;
        /**
         * 满折名称
         */
        public String fullcutName;
        /**
         * 满折背景色
         */
        public String fullcutBackgroundColor;
        /**
         * 满折 活动开始日期
         */
        public int fullcutStartTime;
        /**
         * 满折 活动结束日期
         */
        public int fullcutEndTime;

        /**
         * Leaves benefitId at -1 and fullcutType at 1 from their initializers. Every other field
         * keeps its Java default.
         */
        public Book() {

        }

        /**
         * Reads, after BookCompact's fields, 34 values in the order writeToParcel writes them,
         * from linkType through fullcutEndTime. mark comes before payType in both methods. The tip
         * is restored with BookTip's class loader.
         */
        protected Book(Parcel in) {
            super(in);
            linkType = in.readString();
            link = in.readString();
            source = in.readString();
            mark = in.readInt();
            payType = in.readInt();
            thirdCategory = in.readString();
            shareLink = in.readString();
            downloadUrl = in.readString();
            trialUrl = in.readString();
            author = in.readString();
            summary = in.readString();
            category = in.readString();
            categoryBackgroundColor = in.readString();
            specialType = in.readInt();
            specialContent = in.readString();
            specialOffer = in.readInt();
            specialTimeBegin = in.readInt();
            specialTimeEnd = in.readInt();
            freeType = in.readInt();
            limitTimeBegin = in.readInt();
            limitTimeEnd = in.readInt();
            rootCategoryId = in.readInt();
            originalTotalPrice = in.readInt();
            currentTotalPrice = in.readInt();
            wordPrice = in.readInt();
            tip = in.readParcelable(BookTip.class.getClassLoader());
            forword = in.readString();
            algorithmVersion = in.readString();
            benefitId = in.readInt();
            fullcutType = in.readInt();
            fullcutName = in.readString();
            fullcutBackgroundColor = in.readString();
            fullcutStartTime = in.readInt();
            fullcutEndTime = in.readInt();
        }

        /**
         * Equal when the other object is a Book with the same id; otherwise it falls back to
         * Object identity. Because BookDetail.Value and RankListBook extend Book, a detail record
         * and a list entry with the same id compare equal.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof Book && ((Book) o).id == id) {
                return true;
            }

            return super.equals(o);

        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes BookCompact's fields first, then this class's fields in the same order the Parcel
         * constructor reads them. The tip is written with the caller's flags.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(linkType);
            dest.writeString(link);
            dest.writeString(source);
            dest.writeInt(mark);
            dest.writeInt(payType);
            dest.writeString(thirdCategory);
            dest.writeString(shareLink);
            dest.writeString(downloadUrl);
            dest.writeString(trialUrl);
            dest.writeString(author);
            dest.writeString(summary);
            dest.writeString(category);
            dest.writeString(categoryBackgroundColor);
            dest.writeInt(specialType);
            dest.writeString(specialContent);
            dest.writeInt(specialOffer);
            dest.writeInt(specialTimeBegin);
            dest.writeInt(specialTimeEnd);
            dest.writeInt(freeType);
            dest.writeInt(limitTimeBegin);
            dest.writeInt(limitTimeEnd);
            dest.writeInt(rootCategoryId);
            dest.writeInt(originalTotalPrice);
            dest.writeInt(currentTotalPrice);
            dest.writeInt(wordPrice);
            dest.writeParcelable(tip, flags);
            dest.writeString(forword);
            dest.writeString(algorithmVersion);
            dest.writeInt(benefitId);
            dest.writeInt(fullcutType);
            dest.writeString(fullcutName);
            dest.writeString(fullcutBackgroundColor);
            dest.writeInt(fullcutStartTime);
            dest.writeInt(fullcutEndTime);
        }
    }

    /**
     * Adds trend to Book, has no CREATOR of its own, and does not override writeToParcel.
     */
    public static class RankListBook extends Book {
        public int trend;
    }

    /**
     * The minimal book record. Its Parcel constructor reads status, endStatus, id, cp_id, name,
     * time, catalogTotal, image and cpBookId in the same order writeToParcel writes them.
     */
    public static class BookCompact implements Parcelable{
        /**
         * 上下架，1上架，0下架
         */
        public int status;
        /**
         * 连载状态，1完结，0连载
         */
        public int endStatus;
        /**
         * 书籍id
         */
        public long id;
        /**
         * cp id
         */
        public int cp_id;
        /**
         * 书名
         */
        public String name;
        /**
         * 最后更新时间
         */
        public int time;
        /**
         * 总章节数
         */
        public int catalogTotal;
        /**
         * 图片
         */
        public String image;
        /**
         * cp 书籍id
         */
        public String cpBookId;

        public BookCompact() {

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(status);
            dest.writeInt(endStatus);
            dest.writeLong(id);
            dest.writeInt(cp_id);
            dest.writeString(name);
            dest.writeInt(time);
            dest.writeInt(catalogTotal);
            dest.writeString(image);
            dest.writeString(cpBookId);
        }

        protected BookCompact(Parcel in) {
            status = in.readInt();
            endStatus = in.readInt();
            id = in.readLong();
            cp_id = in.readInt();
            name = in.readString();
            time = in.readInt();
            catalogTotal = in.readInt();
            image = in.readString();
            cpBookId = in.readString();
        }

        /**
         * The list holder for batch detail replies, nested inside BookDetailCompact.Value.
         */
        public static class BookCompactValues {
            public List<BookCompact> books;
        }
    }

    /**
     * POSTs book ids to the batch detail path through makePublicUrl. The books sit two levels down
     * in the reply, under value.books.
     */
    public static class BookDetailCompact {
        public static final HttpMethod METHOD = HttpMethod.POST;

        public static final String PARAM_IDS = "ids";

        public static class Value {
            public BookCompact.BookCompactValues value;
        }

        public static String getUrl() {
            return makePublicUrl(PATH_BOOK_DETAIL_BATCH);
        }

    }

    /**
     * A flat shelf entry. The SyncShelfBooks.ShelfBook nested below carries the same entry fields
     * on top of a full BookDetail.Value.
     */
    public static class ShelfBook {
        public long id;
        public String name;
        public String image;
        public long entryId;
        public String entryName;
        public String entryType;
        public int shelfOperateTime;
    }

    public static class SyncShelfBooks {
        public static final HttpMethod METHOD = HttpMethod.GET;

        /**
         * Scale between server and client times. For example, a server time of 1600 multiplied by
         * this factor gives 1,600,000 on the client side.
         */
        public static final long SERVER_TO_CLIENT_TIME_FACTOR = 1000L;

        public static class Value {
            /**
             * The qualified name points at the nested subclass of BookDetail.Value, not at the
             * top-level ShelfBook.
             */
            public List<SyncShelfBooks.ShelfBook> books;
            public List<BookDetail.Value> recommendBooks;
            public int lastOperateTime;
        }

        public static class ShelfBook extends BookDetail.Value {
            public long entryId;
            public String entryName;
            public String entryType;
            public int shelfOperateTime;
        }

        public static String getUrl() {
            return makeHttpsOauthUrl(PATH_SYNC_SHELF_BOOKS);
        }

    }

    /**
     * Add, delete and upload-all are all POSTs of the key "books" through makeHttpsOauthUrl. Each
     * reply carries an int result.
     */
    public static class ShelfAddBooks {
        public static final HttpMethod METHOD = HttpMethod.POST;

        public static final String PARAM_BOOKS = "books";

        public static class Value {
            public int result; //返回1成功
        }

        public static String getUrl() {
            return makeHttpsOauthUrl(PATH_SYNC_SHELF_ADD);
        }
    }

    public static class ShelfDelBook {
        public static final HttpMethod METHOD = HttpMethod.POST;

        public static final String PARAM_BOOKS = "books";

        public static class Value {
            public int result; //返回1成功
        }

        public static String getUrl() {
            return makeHttpsOauthUrl(PATH_SYNC_SHELF_DEL);
        }
    }

    public static class UpLoadShelfBooks {
        public static final HttpMethod METHOD = HttpMethod.POST;

        public static final String PARAM_BOOKS = "books";

        public static class Value {
            public int result; //返回1成功
        }

        public static String getUrl() {
            return makeHttpsOauthUrl(PATH_SYNC_SHELF_UPLOAD_ALL);
        }
    }

    /**
     * Builds the shared "/shelf/report" path with makeOauthUrl. The reply's code, value, message
     * and redirect match YunPush.Value.
     */
    public static class ReportShelfBooks {
        public static final HttpMethod METHOD = HttpMethod.POST;

        public static final String PARAM_BOOKS = "books";

        public static class Value {
            public int code;
            public int value;
            public String message;
            public String redirect;
        }

        public static String getUrl() {
            return makeOauthUrl(PATH_BOOKSHELF_IDS);
        }
    }

    /**
     * Declared POST although it sends no keys. The reply carries the time in a long value, with
     * code, message and redirect beside it.
     */
    public static class StantartTime {
        public static final HttpMethod METHOD = HttpMethod.POST;

        public static class Value {
            public int code;
            public long value;
            public String message;
            public String redirect;
        }

        public static String getUrl() {
            return makePublicUrl(PATH_STANTART_TIME);
        }
    }

    /**
     * The shelf position the client keeps for a book: progress, the operate and top times, and the
     * location inside the file given by chapter, paragraph, word and char indices plus fileId.
     */
    public static class UserShelfBook {
        public long bookId;
        //阅读进度
        public int bookProgress;
        //最后动作发生的时间，按照分钟做按的时间戳
        public long operateTime;
        //置顶的时间,未置顶的是0，需要记忆最后一次置顶的时间，
        public long topTime;
        //chapterId
        public long chapterId;
        // 看书文件的paragraphId
        public int paragraphIdx;
        // 看书文件的wordId
        public int wordIdx;
        // 看书文件的charId
        public int charIdx;
        // 看书文件的fileId
        public String fileId;

        @Override
        public String toString() {
            return "UserShelfBook{" +
                    "bookId=" + bookId +
                    ", bookProgress=" + bookProgress +
                    ", operateTime=" + operateTime +
                    ", topTime=" + topTime +
                    ", chapterId=" + chapterId +
                    ", paragraphIdx=" + paragraphIdx +
                    ", wordIdx=" + wordIdx +
                    ", charIdx=" + charIdx +
                    ", fileId='" + fileId + '\'' +
                    '}';
        }

        /**
         * True only when the paragraph, word and char indices are all 0. chapterId and fileId are
         * not checked, so any chapter at offset 0,0,0 counts as the start.
         */
        public boolean isStartOfFile() {
            return (paragraphIdx == 0 && wordIdx == 0 && charIdx == 0);
        }

    }

    public static class DownloadYunProgress {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static final String PARAM_ID = "id";

        public static String getUrl() {
            return BaseServerApi.makeOauthUrl(PATH_GET_PROGRESS);
        }

        public Value value;

        /**
         * Declared as a non-static inner class, so every Value is tied to an enclosing
         * DownloadYunProgress instance. It cannot be created from a static context without one.
         */
        public class Value {
            public long bookId;
            public int bookProgress;
            public long operateTime;
            public long topTime;
            public long chapterId;
            public int paragraphIdx;
            public int wordIdx;
            public int charIdx;
            public String fileId;
        }
    }

    /**
     * Builds the shared "/shelf/report" path with makePublicUrl. It POSTs ids under "ids" with a
     * signature under "sign".
     */
    public static class YunPush {
        public static final HttpMethod METHOD = HttpMethod.POST;

        public static final String PARAM_ID = "ids";
        public static final String PARAM_SIGN = "sign";

        public static class Value {
            public int code;
            public int value;
            public String message;
            public String redirect;
        }

        public static String getUrl() {
            return makePublicUrl(PATH_REPORT_PROGRESS);
        }

    }

    public static class BookIds {
        public List<Integer> ids;
    }

    public static class BookDetailInf {
        public int code;
        public BookDetail.Value value;
    }

    /**
     * The list is explicitly BookCatalog.Chapter. That is a catalog entry, not the top-level
     * Chapter class that BookContent uses.
     */
    public static class Catalog {
        public List<BookCatalog.Chapter> catalogs;
        public int free;
    }

    /**
     * Each element is the top-level Chapter, which holds a book id, a chapter id, the content text
     * and an update time.
     */
    public static class BookContent {
        public List<Chapter> contents;
    }

    public static class Chapter {
        public long bookId;
        public long chapterId;
        public String content;
        public long updateTime;
    }

    /**
     * Reads a book's catalog by id, paged with count and offset. It also declares "time" and
     * "total" keys, and the reply gives total, free and the chapters.
     */
    public static class BookCatalog {
        public static final HttpMethod METHOD = HttpMethod.GET;

        public static final String PARAM_ID = "id";
        public static final String PARAM_COUNT = "count";
        public static final String PARAM_OFFSET = "offset";
        public static final String PARAM_TIME = "time";

        public static final String PARAM_TOTAL = "total";

        public static class Value {
            public int total;
            public int free;
            public List<Chapter> catalogs;
        }

        /**
         * Carries both a numeric id and bid and string cid and cbid. paid and price give each
         * chapter's purchase state and cost.
         */
        public static class Chapter {
            public String cid;
            public String name;
            public long bid;
            public long id;
            public String cbid;
            public long time;
            public String volumn;
            public boolean paid;
            public int price;
            public int idx;
            public int wordTotal;
            public String summary;
            public String cp;
        }

        public static String getUrl() {
            return makePublicUrl(PATH_BOOK_CATALOG);
        }
    }

    /**
     * A reply shape holding only an error code and raw content text.
     */
    public static class ChineseAllDebugResult {
        public int error_code;
        public String content;
    }

    /**
     * A reply shape holding an error code and one Data record. In Data, bookId is a String while
     * id is a long.
     */
    public static class ChineseAllResult {
        public int error_code;
        public Data data;

        public static class Data {
            public long id;
            public String bookId;
            public String name;
            public String summary;
            public int price;
            public int idx;
            public long updateTime;

        }
    }
}
