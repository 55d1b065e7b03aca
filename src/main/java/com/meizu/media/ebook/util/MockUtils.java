/*
 * Builds fixed sample response objects for the server API model types, so screens can be filled
 * without network data. Each static method creates a new value, fills its lists with loops of
 * fixed length, and returns it. No state is kept between calls, so the methods can be called in
 * any order and callers own what they get back. Many book entries come from forgeBook, which
 * derives the category text from the id. The two timeline builders number books with a running
 * counter and messages with a descending one. forgeColumns and forgeAuthors draw random follow
 * flags, and forgeColumnTimeline stamps its posts with the current time, so those results differ
 * from call to call.
 */
package com.meizu.media.ebook.util;

import com.meizu.media.ebook.model.ServerApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Static helpers only, with no fields, so every call returns objects that no other call shares.
 */
public class MockUtils {

    /**
     * Fills one detail value with a single author, a summary, tags, a word total and a two-entry
     * catalog; nothing depends on input.
     */
    public static ServerApi.BookDetail.Value forgeBookDetail() {
        ServerApi.BookDetail.Value value = new ServerApi.BookDetail.Value();
        ServerApi.BookDetail.Author author = new ServerApi.BookDetail.Author();
        author.name = "Michael Jackson";
        author.id = 1L;
        author.icon = "drawable://2130837611";
        author.summary = "Michael Jackson is awesome! ";
        // Arrays.asList gives a fixed-size list, so code that later calls add or remove on authors
        // gets UnsupportedOperationException.
        value.authors = Arrays.asList(author);
        value.image = "drawable://2130837611";
        value.copyright = "Acme Books Ltd.";
        value.image = "drawable://2130837611";
        value.wordTotal = 12000;
        value.tags = "Magic";
        // The summary is one long string made by joining constant pieces, useful for testing how
        // long text wraps or is truncated.
        value.summary = "Michael Jackson is awesome! Michael Jackson is awesome! Michael Jackson is awesome! " +
                        "Michael Jackson is awesome! Michael Jackson is awesome! Michael Jackson is awesome! " +
                        "Michael Jackson is awesome! Michael Jackson is awesome! Michael Jackson is awesome! " +
                        "Michael Jackson is awesome! Michael Jackson is awesome! Michael Jackson is awesome! " +
                        "Michael Jackson is awesome! Michael Jackson is awesome!";
        // catalog is also a fixed-size Arrays.asList list, like authors.
        value.catalog = Arrays.asList("Chapter 1. Hello World.", "Chapter 2. Hello China.");
        return value;
    }

    /**
     * Builds four rounds of the same five post layouts, giving 20 posts in order booklist, grid,
     * list, row, single, then repeating.
     */
    public static ServerApi.Timeline.Value forgeTimeline() {
        ServerApi.Timeline.Value value = new ServerApi.Timeline.Value();
        value.posts = new ArrayList<>();
        // total is set on its own and does not follow the list size: it reports 50 while the list
        // holds 20 posts.
        value.total = 50;

        // The post-decrement gives the first post msgid 100 and the twentieth 81, so message ids
        // fall in list order.
        long msgid = 100;
        // One counter runs across all rounds: each round uses 6+3+3+1 = 13 book ids, so round 0
        // takes 1–13, round 1 takes 14–26, and the last book is 52.
        long bookid = 1;
        for (int i = 0; i < 4; ++i) {
            {
                ServerApi.Timeline.Post post = new ServerApi.Timeline.Post();
                post.msgid = msgid--;
                post.pid = 1;
                post.pname = "Booklist Poster";
                post.picon = "drawable://2130837611";
                // The booklist post uses type 2 and carries a summary but no book list, unlike the
                // grid, list and row posts.
                post.type = 2;
                post.id = 1;
                post.template = ServerApi.Template.BOOKLIST;
                post.name = "Booklist";
                post.image = "drawable://2130837611";
                post.summary = "This is an awesome booklist.";
                value.posts.add(post);

            }
            {
                ServerApi.Timeline.Post post = new ServerApi.Timeline.Post();
                post.msgid = msgid--;
                post.pid = 1;
                post.pname = "Grid Poster";
                post.picon = "drawable://2130837611";
                post.type = 3;
                post.id = 1;
                post.template = ServerApi.Template.GRID;
                post.name = "Book Grid";
                post.image = "drawable://2130837611";
                post.books = new ArrayList<>();
                // The grid layout gets six books, and the list and row layouts get three each,
                // taking ids from the shared bookid counter.
                for (int j = 0; j < 6; ++j) {
                    post.books.add(forgeBook(bookid++));
                }
                value.posts.add(post);
            }
            {
                ServerApi.Timeline.Post post = new ServerApi.Timeline.Post();
                post.msgid = msgid--;
                post.pid = 1;
                post.pname = "List Poster";
                post.picon = "drawable://2130837611";
                post.type = 3;
                post.id = 1;
                post.template = ServerApi.Template.LIST;
                post.name = "Booklist";
                post.image = "drawable://2130837611";
                post.books = new ArrayList<>();
                for (int j = 0; j < 3; ++j) {
                    post.books.add(forgeBook(bookid++));
                }
                value.posts.add(post);
            }
            {
                ServerApi.Timeline.Post post = new ServerApi.Timeline.Post();
                post.msgid = msgid--;
                post.pid = 1;
                post.pname = "Row Poster";
                post.picon = "drawable://2130837611";
                post.type = 3;
                post.id = 1;
                post.template = ServerApi.Template.ROW;
                post.name = "Booklist";
                post.image = "drawable://2130837611";
                post.books = new ArrayList<>();
                for (int j = 0; j < 3; ++j) {
                    post.books.add(forgeBook(bookid++));
                }
                value.posts.add(post);
            }
            {
                ServerApi.Timeline.Post post = new ServerApi.Timeline.Post();
                post.msgid = msgid--;
                post.pid = 1;
                post.pname = "Single Poster";
                post.picon = "drawable://2130837611";
                // The single post uses type 1 and holds exactly one book plus a summary.
                post.type = 1;
                post.id = 1;
                post.template = ServerApi.Template.SINGLE;
                post.name = "Booklist";
                post.image = "drawable://2130837611";
                post.summary = "This is an awesome booklist.";
                post.books = new ArrayList<>();
                post.books.add(forgeBook(bookid++));
                value.posts.add(post);
            }
        }

        return value;
    }

    /**
     * Same layouts, counts and id numbering as forgeTimeline, but the posts are ColumnTimeline
     * posts stored in booklists, and each also gets a publish time.
     */
    public static ServerApi.ColumnTimeline.Value forgeColumnTimeline() {
        ServerApi.ColumnTimeline.Value value = new ServerApi.ColumnTimeline.Value();
        value.booklists = new ArrayList<>();
        value.total = 50;

        long msgid = 100;
        long bookid = 1;
        // The time is read once, before the loop, so all twenty posts share the same publishTime
        // in whole seconds since the epoch.
        int publishTime = (int)(System.currentTimeMillis() / 1000);
        for (int i = 0; i < 4; ++i) {
            {
                ServerApi.ColumnTimeline.Post post = new ServerApi.ColumnTimeline.Post();
                post.msgid = msgid--;
                post.pid = 1;
                post.pname = "Booklist Poster";
                post.picon = "drawable://2130837611";
                post.type = 2;
                post.id = 1;
                post.template = ServerApi.Template.BOOKLIST;
                post.name = "Booklist";
                post.image = "drawable://2130837611";
                post.summary = "This is an awesome booklist.";
                // Every block assigns publishTime, so no post in this result keeps an unset time.
                post.publishTime = publishTime;
                value.booklists.add(post);

            }
            {
                ServerApi.ColumnTimeline.Post post = new ServerApi.ColumnTimeline.Post();
                post.msgid = msgid--;
                post.pid = 1;
                post.pname = "Grid Poster";
                post.picon = "drawable://2130837611";
                post.type = 3;
                post.id = 1;
                post.template = ServerApi.Template.GRID;
                post.name = "Book Grid";
                post.image = "drawable://2130837611";
                post.publishTime = publishTime;
                post.books = new ArrayList<>();
                for (int j = 0; j < 6; ++j) {
                    post.books.add(forgeBook(bookid++));
                }
                value.booklists.add(post);
            }
            {
                ServerApi.ColumnTimeline.Post post = new ServerApi.ColumnTimeline.Post();
                post.msgid = msgid--;
                post.pid = 1;
                post.pname = "List Poster";
                post.picon = "drawable://2130837611";
                post.type = 3;
                post.id = 1;
                post.template = ServerApi.Template.LIST;
                post.name = "Booklist";
                post.image = "drawable://2130837611";
                post.publishTime = publishTime;
                post.books = new ArrayList<>();
                for (int j = 0; j < 3; ++j) {
                    post.books.add(forgeBook(bookid++));
                }
                value.booklists.add(post);
            }
            {
                ServerApi.ColumnTimeline.Post post = new ServerApi.ColumnTimeline.Post();
                post.msgid = msgid--;
                post.pid = 1;
                post.pname = "Row Poster";
                post.picon = "drawable://2130837611";
                post.type = 3;
                post.id = 1;
                post.template = ServerApi.Template.ROW;
                post.name = "Booklist";
                post.image = "drawable://2130837611";
                post.publishTime = publishTime;
                post.books = new ArrayList<>();
                for (int j = 0; j < 3; ++j) {
                    post.books.add(forgeBook(bookid++));
                }
                value.booklists.add(post);
            }
            {
                ServerApi.ColumnTimeline.Post post = new ServerApi.ColumnTimeline.Post();
                post.msgid = msgid--;
                post.pid = 1;
                post.pname = "Single Poster";
                post.picon = "drawable://2130837611";
                post.type = 1;
                post.id = 1;
                post.template = ServerApi.Template.SINGLE;
                post.name = "Booklist";
                post.image = "drawable://2130837611";
                post.summary = "This is an awesome booklist.";
                post.publishTime = publishTime;
                post.books = new ArrayList<>();
                post.books.add(forgeBook(bookid++));
                value.booklists.add(post);
            }
        }

        return value;
    }

    /**
     * Only id and category depend on the argument. For example, forgeBook(7) gives a book with id
     * 7 and category "type 7", and every other field is the same for all ids.
     */
    public static ServerApi.Book forgeBook(long id) {
        ServerApi.Book book = new ServerApi.Book();
        book.id = id;
        book.name = "Life Book";
        book.author = "John Nash";
        book.summary = "Good book";
        book.image = "drawable://2130837611";
        book.category = "type " + id;
        return book;
    }

    // 首页 导航 banner
    public static ServerApi.HomePage.Value forgeNavi() {
        // Returns the home page value with five banners followed by four entries.
        ServerApi.HomePage.Value value = new ServerApi.HomePage.Value();
        value.banners = new ArrayList<>();
        value.entries = new ArrayList<>();
        // Banner idx runs 0–4 and type is idx + 1, so the types are 1–5.
        for (int i = 0; i < 5; i++) {
            ServerApi.HomePage.Banner banner = new ServerApi.HomePage.Banner();
            banner.idx = i;
            banner.name = "banner";
            banner.image = "drawable://2130837611";
            banner.type = i + 1;
            // Only the type-5 banner gets a web address as content. Types 1–4 all get the text
            // "2".
            if(banner.type == 5){
                banner.content = "http://www.baidu.com";
            }else{
                banner.content = String.valueOf(2);
            }
            value.banners.add(banner);
        }
        // The entries are added in the order type 2, 1, 4, 3, so list order does not follow type
        // order.
        ServerApi.HomePage.Entry entry = new ServerApi.HomePage.Entry();
        entry.name = "Categories";
        entry.type = 2;
        entry.image = "drawable://2130837611";
        value.entries.add(entry);
        ServerApi.HomePage.Entry entry1 = new ServerApi.HomePage.Entry();
        entry1.name = "Charts";
        entry1.type = 1;
        entry1.image = "drawable://2130837611";
        value.entries.add(entry1);
        ServerApi.HomePage.Entry entry2 = new ServerApi.HomePage.Entry();
        entry2.name = "Specials";
        entry2.type = 4;
        entry2.image = "drawable://2130837611";
        value.entries.add(entry2);
        ServerApi.HomePage.Entry entry3 = new ServerApi.HomePage.Entry();
        entry3.name = "Frees";
        entry3.type = 3;
        entry3.image = "drawable://2130837611";
        value.entries.add(entry3);
        return value;
    }

    // 作者详情
    public static ServerApi.AuthorDetail forgeAuthorDetail() {
        // No field is set here, so the result holds whatever ServerApi.AuthorDetail's constructor
        // leaves.
        ServerApi.AuthorDetail value = new ServerApi.AuthorDetail();

        return value;
    }

    // 专栏
    public static ServerApi.Columns.Value forgeColumns(Integer filter, Integer page) {
        // Ten columns with ids 100–109. count is 10000 + 13·i, for example 10039 for i = 3, and
        // the summary suffix counts down from 9 to 0.
        ServerApi.Columns.Value value = new ServerApi.Columns.Value();
        value.columns = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            ServerApi.Columns.Column banner = new ServerApi.Columns.Column();
            banner.id = i + 100;
            banner.name = "ANDROID" + i;
            banner.icon = "drawable://2130837611";
            banner.count = i * 13 + 10000;
            banner.summary = "好书" + (9 - i);
            // A new Random per item and nextInt(2) == 1 give each column's attend flag
            // independently, true about half the time and different between calls.
            banner.attend = new Random().nextInt(2) == 1;
            value.columns.add(banner);
        }

        return value;
    }

    // 作者
    public static ServerApi.Authors.Value forgeAuthors(Integer filter, Integer page) {
        // Ten authors with ids 100–109. count is 9999 + 13·i, so it runs from 9999 to 10116, and
        // the summary suffix counts down from 9 to 0.
        ServerApi.Authors.Value value = new ServerApi.Authors.Value();
        value.authors = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            ServerApi.Authors.Author banner = new ServerApi.Authors.Author();
            banner.id = i + 100;
            banner.name = "韩寒" + i;
            // Authors use a different drawable reference from the one used for books and posts.
            banner.icon = "drawable://2130837812";
            banner.count = i * 13 + 9999;
            banner.summary = "pretty_author" + (9 - i);
            // attend is drawn the same way as in forgeColumns: one new Random per author, so the
            // flags vary per call.
            banner.attend = new Random().nextInt(2) == 1;
            value.authors.add(banner);
        }

        return value;
    }

    // 我的书单收藏
    public static ServerApi.UserBookListCollection.Value forgeUserCollectionBookLists() {
        // Ten book lists with ids 0–9, all of type 2. The name suffix counts up and the summary
        // suffix counts down.
        ServerApi.UserBookListCollection.Value value = new ServerApi.UserBookListCollection.Value();
        value.booklists = new ArrayList<>();

        for (int i = 0; i < 10; i++) {
            ServerApi.UserBookListCollection.BookList banner = new ServerApi.UserBookListCollection.BookList();
            banner.id = i;
            banner.name = "韩寒" + i;
            banner.image = "drawable://2130837611";
            banner.summary = "pretty_author" + (9 - i);
            banner.type = 2;
            value.booklists.add(banner);
        }

        return value;
    }

    // 我的书籍收藏
    public static ServerApi.UserBookCollection.Value forgeUserFavoriteLists() {
        ServerApi.UserBookCollection.Value value = new ServerApi.UserBookCollection.Value();
        value.books = new ArrayList<>();

        for (int i = 0; i < 10; i++) {
            // These books are built directly rather than through forgeBook, so only id, name,
            // image and author are set. Category and summary stay at their defaults.
            ServerApi.Book banner = new ServerApi.Book();
            banner.id = i;
            banner.name = "十万个为什么" + i;
            banner.image = "drawable://2130837611";
            banner.author = "大禹" + (9 - i);
            value.books.add(banner);
        }

        return value;
    }


    //限时免费的书
    public static ServerApi.FreeLimitBooks.Value forgeFreeLimitBooks(){
        // Only the books added to value.books in the loops below appear in the result.
        ServerApi.FreeLimitBooks.Value value = new ServerApi.FreeLimitBooks.Value();
        value.books = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ServerApi.Book book = new ServerApi.Book();
            book.id = i;
            book.name = "大海归来" + i;
            book.category = "言情小说" + i;
            book.image = "drawable://2130837611";
        }
        // The result gets three runs of 4, 7 and 9 books, 20 in total. Each run restarts ids at 0,
        // so ids repeat: id 2 appears three times and id 8 once.
        for (int i = 0; i < 4; i++) {
            ServerApi.Book book = new ServerApi.Book();
            book.id = i ;
            book.name = "归来" + i;
            book.category = "小说" + i;
            book.image = "drawable://2130837611";
            value.books.add(book);
        }
        for (int i = 0; i < 7; i++) {
            ServerApi.Book book = new ServerApi.Book();
            book.id = i ;
            book.name = "归来" + i;
            book.category = "小说" + i;
            book.image = "drawable://2130837611";
            value.books.add(book);
        }
        for (int i = 0; i< 9; i++) {
            ServerApi.Book book = new ServerApi.Book();
            book.id = i ;
            book.name = "归来" + i;
            book.category = "小说" + i;
            book.image = "drawable://2130837611";
            value.books.add(book);
        }

        return value;
    }

    //排行榜详情
    public static ServerApi.ChartDetail.Value forgeChartDetail(Integer charId, Integer page,Integer max) {
        // The arguments are not read. The result is always ten ranked books with ids 100–109,
        // whose summary and author suffixes count down from 9.
        ServerApi.ChartDetail.Value value = new ServerApi.ChartDetail.Value();

        value.books = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            ServerApi.RankListBook banner = new ServerApi.RankListBook();
            banner.id = i + 100;
            banner.name = "大海归来" + i;
            banner.image = "drawable://2130837611";
            banner.summary = "pretty_author" + (9 - i);
            banner.author = "韩寒" + (9 - i);
            value.books.add(banner);
        }

        return value;
    }

    //书单
    public static ServerApi.BooklistDetail.Value forgeBooklist() {
        // One book list, id 1, holding sixteen books from forgeBook with ids 1–16 and categories
        // "type 1" to "type 16".
        ServerApi.BooklistDetail.Value booklist = new ServerApi.BooklistDetail.Value();
        booklist.id = 1;
        booklist.name = "Wonders";
        booklist.summary = "All wonderful books";
        booklist.image = "drawable://2130837611";
        booklist.books = new ArrayList<>();
        for (int i = 0; i < 16; ++i) {
            booklist.books.add(forgeBook(i + 1));
        }
        return booklist;
    }

    //排行榜
    public static ServerApi.Charts.Value forgeChartGroup() {
        // Six chart groups with ids 0–5. Each holds three books with ids 100–102, so the same book
        // ids appear in every group.
        ServerApi.Charts.Value value = new ServerApi.Charts.Value();
        value.groups = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            ServerApi.Charts.ChartGroup group = new ServerApi.Charts.ChartGroup();
            group.books = new ArrayList<>();
            group.charts = new ArrayList<>();

            for (int j = 0; j < 3; j++) {
                ServerApi.Book book = new ServerApi.Book();
                book.id = j + 100;
                book.name = "老司机" + j;
                book.image = "drawable://2130837611";
                book.summary = "pretty_author" + (9 - j);
                // The author suffix uses the outer index i, not j, so all three books in a group
                // share it. For example, group 2 gives suffix 7 to each book.
                book.author = "韩寒" + (9 - i);
                group.books.add(book);
            }

            // Even-numbered groups (0, 2, 4) get three charts and odd ones get two, giving 15
            // charts in total. Chart ids restart at 0 in each group.
            if (i % 2 == 0) {
                for (int j = 0; j < 3; j++) {
                    ServerApi.Charts.Chart chart = new ServerApi.Charts.Chart();
                    chart.id = j;
                    chart.name = "豆瓣 " + j;
                    group.charts.add(chart);
                }
            }

            if (i % 2 == 1) {
                for (int j = 0; j < 2; j++) {
                    ServerApi.Charts.Chart chart = new ServerApi.Charts.Chart();
                    chart.id = j;
                    chart.name = "虎牙 " + j;
                    group.charts.add(chart);
                }
            }

            // The group name suffix matches the group id.
            group.name = "YY排行榜 " + i;
            group.id = i;
            value.groups.add(group);

        }

        return value;
    }

    //搜索结果
    public static ServerApi.SearchResults.Value forgeSearchResults(String key, int page) {
        // Both lists are created before the key check, so even an empty search returns non-null,
        // empty lists.
        ServerApi.SearchResults.Value value = new ServerApi.SearchResults.Value();
        value.books = new ArrayList<>();
        value.authors = new ArrayList<>();

        // A null or empty key returns the empty value. Any other key, including only spaces, gets
        // the same ten books and two authors, whatever its text or the page.
        if (key == null || key.equals("")) {
            return value;
        } else {
            for (int i = 0; i < 10; i++) {
                ServerApi.Book book = new ServerApi.Book();
                book.id = i + 100;
                book.name = "大海归来" + i;
                book.image = "drawable://2130837611";
                book.summary = "pretty_author" + (9 - i);
                book.author = "韩寒" + (9 - i);
                value.books.add(book);
            }
            // The two authors get ids 100 and 101 and use the same author drawable reference as
            // forgeAuthors.
            for (int i = 0; i < 2; i++) {
                ServerApi.SearchResults.Author author = new ServerApi.SearchResults.Author();
                author.id = i + 100;
                author.name = "韩寒" + i;
                author.icon = "drawable://2130837812";
                author.summary = "pretty_author" + (9 - i);
                value.authors.add(author);
            }
        }
        return value;
    }

    //分类 category
    public static ServerApi.CategoryGroups.Value forgeCategoryGroups() {
        // Five groups: first two with four categories each, then three with five each, 23
        // categories in all. Group ids run 0–1 and then 0–2, so ids 0 and 1 occur twice.
        ServerApi.CategoryGroups.Value value = new ServerApi.CategoryGroups.Value();
        value.groups = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            ServerApi.CategoryGroups.Group group = new ServerApi.CategoryGroups.Group();
            group.id = i;
            group.name = "出版物" + i;
            group.categories = new ArrayList<>();
            for (int j = 0; j < 4; j++) {
                ServerApi.CategoryGroups.Category category = new ServerApi.CategoryGroups.Category();
                // Category ids restart at 0 inside each group and are not unique across groups.
                category.id = j;
                category.name = "文学" + j;
                category.image = "drawable://2130837611";
                group.categories.add(category);
            }
            value.groups.add(group);

        }
        for (int i = 0; i < 3; i++) {
            ServerApi.CategoryGroups.Group group = new ServerApi.CategoryGroups.Group();
            group.id = i;
            group.name = "出版物" + i;
            group.categories = new ArrayList<>();
            for (int j = 0; j < 5; j++) {
                ServerApi.CategoryGroups.Category category = new ServerApi.CategoryGroups.Category();
                category.id = j;
                category.name = "文学" + j;
                category.image = "drawable://2130837611";
                group.categories.add(category);
            }
            value.groups.add(group);
        }

        return value;
    }

  //分类详情
    public static ServerApi.CategoryDetail.Value forgeCategoryDetail(){
        // Fifteen books with ids 100–114. The author suffix 15 − i runs from 15 down to 1.
        ServerApi.CategoryDetail.Value value = new ServerApi.CategoryDetail.Value();
        value.books = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            ServerApi.Book book = new ServerApi.Book();
            book.id = i + 100;
            book.name = "大海归来" + i;
            book.image = "drawable://2130837611";
            // The summary suffix 9 − i goes negative after i = 9. For example, i = 12 gives
            // "pretty_author-3".
            book.summary = "pretty_author" + (9 - i);
            book.author = "韩寒" + (15 - i);
            value.books.add(book);
        }
        return value;

    }

    /**
     * Returns size books from forgeBook with ids 1 to size. A size of zero or less skips the loop
     * and yields an empty, modifiable ArrayList.
     */
    public static List<ServerApi.Book> forgeBooks(int size) {
        List<ServerApi.Book> books = new ArrayList<>();
        for (int i = 0; i < size; ++i) {
            books.add(forgeBook(i + 1));
        }
        return books;
    }
}
