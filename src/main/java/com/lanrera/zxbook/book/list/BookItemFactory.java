/*
 * Turns server page beans into the row objects that page lists draw, with one branch per module
 * layout. Most builders share fill for the common book fields and their fallbacks: name or title,
 * short description or description, cover or image, corner text or mark. createItems(HomePageBean,
 * String) walks the modules in order and delegates to createItems(ModuleBean, String). That method
 * picks the row type from canDownload first, then the entry type, then showType. Rows get a
 * ListStat built from an id, a name, a position, the page and the module type, and a static set
 * records the books of free modules, which isFreeBook reads.
 */
package com.lanrera.zxbook.book.list;

import android.graphics.Color;
import android.text.TextUtils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.base.arch.ViewHolderRegistry;
import com.lanrera.zxbook.base.stat.ListStat;
import com.lanrera.zxbook.base.stat.SearchItemInfo;
import com.lanrera.zxbook.book.homepage.ColumnBookListItemViewHolder;
import com.lanrera.zxbook.book.homepage.ColumnBookModel;
import com.lanrera.zxbook.book.homepage.HomePageBean;
import com.lanrera.zxbook.book.homepage.HomePageBean.ModuleBean;
import com.lanrera.zxbook.book.list.banner.BannerItem;
import com.lanrera.zxbook.book.list.banner.BannerItemViewHolder;
import com.lanrera.zxbook.book.list.banner.BannerTimerData;
import com.lanrera.zxbook.book.list.banner.BannerTimerItem;
import com.lanrera.zxbook.book.list.banner.BannerTimerViewHolder;
import com.lanrera.zxbook.book.list.c.GridItem;
import com.lanrera.zxbook.book.list.c.GridRowViewHolder;
import com.lanrera.zxbook.book.list.d.BannerViewHolder;
import com.lanrera.zxbook.book.list.e.BookGroupViewHolder;
import com.lanrera.zxbook.book.list.e.BookItem;
import com.lanrera.zxbook.book.list.e.DownloadBook;
import com.lanrera.zxbook.book.list.e.DownloadBookViewHolder;
import com.lanrera.zxbook.book.list.e.DownloadReadBook;
import com.lanrera.zxbook.book.list.e.DownloadReadBookViewHolder;
import com.lanrera.zxbook.book.list.e.BookWithAuthorViewHolder;
import com.lanrera.zxbook.book.list.e.GroupData;
import com.lanrera.zxbook.book.list.e.HorizontalList;
import com.lanrera.zxbook.book.list.e.HorizontalListViewHolder;
import com.lanrera.zxbook.book.list.e.RankBook;
import com.lanrera.zxbook.book.list.e.RankBookViewHolder;
import com.lanrera.zxbook.book.list.e.RankingBook;
import com.lanrera.zxbook.book.list.e.RankingBookViewHolder;
import com.lanrera.zxbook.book.list.e.TripleBook;
import com.lanrera.zxbook.book.list.e.TripleBookViewHolder;
import com.lanrera.zxbook.book.list.f.SpacingItem;
import com.lanrera.zxbook.book.list.f.SpacingViewHolder;
import com.lanrera.zxbook.book.search.items.TitleItem;
import com.lanrera.zxbook.book.search.views.TitleViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds the rows of a page from its modules: each module's title, then its books as its showType
 * draws them (see createItems(ModuleBean, String)).
 */
public class BookItemFactory {
    /**
     * Prefix of the default link: a book whose item has no linkUrl opens the detail page for its
     * id.
     */
    private static final String BOOK_DETAIL = "lanrera://packageName/bookdetail?bookId=";
    /**
     * Prefix of the download rows' downloadUrl, followed by the book id.
     */
    private static final String READER = "lanrera://packageName/reader?bookId=";
    /** The books the free modules built here listed. */
    private static final Set<Long> freeBooks = new HashSet<>();

    /**
     * A null module list gives no rows. A module with no items is skipped together with its title,
     * so from here the per-module builder always gets at least one item.
     */
    public static List<ListItem> createItems(HomePageBean bean, String page) {
        List<ListItem> items = new ArrayList<>();
        if (bean.modules == null) {
            return items;
        }
        for (HomePageBean.ModuleBean module : bean.modules) {
            if (module.items == null || module.items.isEmpty()) {
                continue;
            }
            if (!TextUtils.isEmpty(module.title)) {
                items.add(new TitleItem(module.title, false));
            }
            items.addAll(createItems(module, page));
        }
        return items;
    }

    /** The holders of every row createItems makes, for the lists that show pages. */
    public static void registerHolders() {
        // Maps each row class to its layout and holder; the list fragments call this before their
        // base initViews.
        ViewHolderRegistry registry = ViewHolderRegistry.getInstance();
        registry.register(TitleItem.class, R.layout.zx_item_search_hotword_title, TitleViewHolder.class);
        registry.register(BookItem.class, R.layout.zx_item_book_with_author, BookWithAuthorViewHolder.class);
        registry.register(com.lanrera.zxbook.book.list.c.ColumnBookModel.class, R.layout.zx_item_grid_row, GridRowViewHolder.class);
        registry.register(BannerItem.class, R.layout.zx_item_home_banner, BannerItemViewHolder.class);
        registry.register(com.lanrera.zxbook.book.list.d.BannerItem.class, R.layout.zx_item_image_banner, BannerViewHolder.class);
        registry.register(BannerTimerData.class, R.layout.zx_item_banner_timer, BannerTimerViewHolder.class);
        registry.register(TripleBook.class, R.layout.zx_item_triple_book, TripleBookViewHolder.class);
        registry.register(RankingBook.class, R.layout.zx_item_ranking_book, RankingBookViewHolder.class);
        registry.register(HorizontalList.class, R.layout.zx_item_horizontal_list, HorizontalListViewHolder.class);
        registry.register(RankBook.class, R.layout.zx_item_rank_book, RankBookViewHolder.class);
        registry.register(SpacingItem.class, R.layout.zx_item_spacing, SpacingViewHolder.class);
        registry.register(GroupData.class, R.layout.zx_item_book_group, BookGroupViewHolder.class);
        registry.register(DownloadBook.class, R.layout.zx_item_download_book, DownloadBookViewHolder.class);
        registry.register(DownloadReadBook.class, R.layout.zx_item_download_read_book, DownloadReadBookViewHolder.class);
        registry.register(ColumnBookModel.ColumnBookItem.class, R.layout.zx_item_column_book, ColumnBookListItemViewHolder.class);
    }

    /**
     * A module's rows by its showType. Whatever its showType, a module whose books can be downloaded
     * is one row per book with its download button (showing more of the book where its button is
     * "read"), and an entry module is one row of its entries. Else banner_row is a banner page per
     * item (an ad where the item is one), img_row an image banner, countdown a timer banner counting
     * down to the module's end time (full book rows where the countdown is not to show), rank_list
     * its books three to a block in rank order, row_slide a sliding row, two_row groups of four,
     * one_plus_four one book in full over a group of four, column full book rows, row (and any other)
     * plain book rows. Column rows carry the module's type as their mark type.
     */
    public static List<ListItem> createItems(ModuleBean module, String page) {
        List<HomePageBean.ModuleBean.ItemsBean> books = module.items;
        List<ListItem> items = new ArrayList<>();
        // A null showType falls through to the default branch, which builds plain book rows.
        String showType = module.showType == null ? "" : module.showType;
        if (ModuleBean.SHOW_TYPE_COUNTDOWN.equals(showType) && module.countDownNotShow) {
            showType = ModuleBean.SHOW_TYPE_COLUMN;
        }
        // Free ids are recorded before any layout branch, so they are kept whatever the module's
        // showType or download flag. The set only ever grows here.
        if (ModuleBean.TYPE_FREE.equals(module.type) || ModuleBean.TYPE_FOREVER_FREE.equals(module.type)
                || ModuleBean.TYPE_LIMITED_FREE.equals(module.type)) {
            for (HomePageBean.ModuleBean.ItemsBean book : books) {
                freeBooks.add(book.bookId);
            }
        }
        // A downloadable module returns inside this block, so its type and showType never pick a
        // layout.
        if (module.canDownload) {
            // rows with a download button; a "read" one shows more of the book
            for (int i = 0; i < books.size(); i++) {
                HomePageBean.ModuleBean.ItemsBean bean = books.get(i);
                DownloadReadBook read = new DownloadReadBook();
                // The row is a DownloadReadBook when the module's btn equals BTN_TYPE_READ,
                // otherwise a plain DownloadBook; both get the same base fields from fill.
                DownloadBook book = fill(ModuleBean.BTN_TYPE_READ.equals(module.btn) ? read : new DownloadBook(), bean);
                // The word count becomes text; for example, 12000 becomes "12000字".
                book.wordCount = bean.wordCount + "字";
                book.downloadUrl = READER + bean.bookId;
                book.stat = new ListStat(book.bookId, book.name, i, page, module.type);
                read.mark = bean.mark;
                read.category = bean.category;
                read.readCount = readCount(bean);
                items.add(book);
            }
            return items;
        }
        // An entry module becomes a single grid row holding every item, whatever its showType.
        if (ModuleBean.TYPE_ENTRY.equals(module.type)) {
            com.lanrera.zxbook.book.list.c.ColumnBookModel row = new com.lanrera.zxbook.book.list.c.ColumnBookModel();
            row.stat = new ListStat(module.id, module.title, 0, page, module.type);
            for (int i = 0; i < books.size(); i++) {
                GridItem entry = new GridItem();
                entry.type = books.get(i).type;
                entry.adRuleConfig = books.get(i).adInfo;
                // Entries prefer name and imgUrl, falling back to title and coverUrl, whereas fill
                // prefers coverUrl over imgUrl.
                entry.title = TextUtils.isEmpty(books.get(i).name) ? books.get(i).title : books.get(i).name;
                entry.imageUrl = TextUtils.isEmpty(books.get(i).imgUrl) ? books.get(i).coverUrl : books.get(i).imgUrl;
                entry.linkUrl = link(books.get(i));
                // Entry stats use the item's id rather than its bookId.
                entry.stat = new ListStat(books.get(i).id, entry.title, i, page, module.type);
                row.items.add(entry);
            }
            items.add(row);
            return items;
        }
        switch (showType) {
            case ModuleBean.SHOW_TYPE_BANNER_ROW:
                for (int i = 0; i < books.size(); i++) {
                    HomePageBean.ModuleBean.ItemsBean book = books.get(i);
                    BannerItem banner = new BannerItem();
                    banner.type = book.type;
                    banner.adRuleConfig = book.adInfo;
                    // Banners prefer imgUrl over coverUrl, the opposite of book rows.
                    banner.imageUrl = TextUtils.isEmpty(book.imgUrl) ? book.coverUrl : book.imgUrl;
                    banner.linkUrl = link(book);
                    banner.statistics = new ListStat(book.bookId, book.name, i, page, module.type);
                    items.add(banner);
                }
                break;
            case ModuleBean.SHOW_TYPE_IMG_ROW:
                for (int i = 0; i < books.size(); i++) {
                    HomePageBean.ModuleBean.ItemsBean book = books.get(i);
                    com.lanrera.zxbook.book.list.d.BannerItem banner = new com.lanrera.zxbook.book.list.d.BannerItem();
                    banner.imageUrl = TextUtils.isEmpty(book.imgUrl) ? book.coverUrl : book.imgUrl;
                    banner.name = TextUtils.isEmpty(book.name) ? book.title : book.name;
                    banner.desc = TextUtils.isEmpty(book.shortDesc) ? book.desc : book.shortDesc;
                    banner.link = link(book);
                    banner.stat = new ListStat(book.bookId, banner.name, i, page, module.type);
                    items.add(banner);
                }
                break;
            case ModuleBean.SHOW_TYPE_COUNTDOWN:
                BannerTimerData timer = new BannerTimerData();
                timer.controller = new ListStat(module.id, module.title, 0, page, module.type);
                for (int i = 0; i < books.size(); i++) {
                    // fill is used here to apply the usual fallbacks before the fields are copied
                    // into the timer item.
                    BookItem book = fill(new BookItem(), books.get(i));
                    BannerTimerItem item = new BannerTimerItem();
                    item.imageUrl = book.imageUrl;
                    item.name = book.name;
                    item.desc = book.desc;
                    item.linkUrl = book.link;
                    // Every timer item counts down to the same module end time.
                    item.time = module.endTime;
                    item.timerColors = new int[]{Color.WHITE};
                    item.statistics = new ListStat(book.bookId, book.name, i, page, module.type);
                    timer.items.add(item);
                }
                items.add(timer);
                break;
            case ModuleBean.SHOW_TYPE_RANK_LIST:
                // Books go three to a block, and a tail of one or two becomes single ranking rows.
                // For example, 7 books give blocks 0–2 and 3–5, then book 6 alone. A block's stat
                // position is its block number, i / 3.
                for (int i = 0; i < books.size(); i += 3) {
                    if (i + 3 > books.size()) {
                        for (int j = i; j < books.size(); j++) {
                            items.add(ranking(books.get(j), j, page, module.type));
                        }
                        break;
                    }
                    TripleBook triple = new TripleBook();
                    triple.stat = new ListStat(module.id, module.title, i / 3, page, module.type);
                    triple.first = ranking(books.get(i), i, page, module.type);
                    triple.second = ranking(books.get(i + 1), i + 1, page, module.type);
                    triple.third = ranking(books.get(i + 2), i + 2, page, module.type);
                    items.add(triple);
                }
                break;
            case ModuleBean.SHOW_TYPE_ROW_SLIDE:
                // All books of a sliding row sit in one HorizontalList row, each with its own stat
                // position.
                HorizontalList slide = new HorizontalList();
                slide.stat = new ListStat(module.id, module.title, 0, page, module.type);
                for (int i = 0; i < books.size(); i++) {
                    RankBook book = fill(new RankBook(), books.get(i));
                    book.readCount = readCount(books.get(i));
                    book.stat = new ListStat(book.bookId, book.name, i, page, module.type);
                    slide.books.add(book);
                }
                items.add(slide);
                break;
            case ModuleBean.SHOW_TYPE_TWO_ROW:
                items.addAll(groups(books, 0, page, module.type));
                break;
            case ModuleBean.SHOW_TYPE_ONE_PLUS_FOUR:
                // The first book is shown in full, then groups starts at index 1 of the first five
                // books. So books 1–4 form a group only when there are at least five; with three
                // books, books 1 and 2 become book rows. Only the first five books are used.
                items.add(column(books.get(0), 0, page, module));
                items.addAll(groups(books.subList(0, Math.min(5, books.size())), 1, page, module.type));
                break;
            case ModuleBean.SHOW_TYPE_COLUMN:
                for (int i = 0; i < books.size(); i++) {
                    items.add(column(books.get(i), i, page, module));
                }
                break;
            default:
                // Any other showType, "row" included, gives plain BookItem rows.
                items.addAll(createItems(books, page, module.type));
        }
        return items;
    }

    private static RankingBook ranking(HomePageBean.ModuleBean.ItemsBean bean, int position, String page, String type) {
        RankingBook book = fill(new RankingBook(), bean);
        book.mark = bean.mark;
        // The server's ranking text wins; otherwise the 1-based position is used, so the book at
        // index 6 shows "7".
        book.popularity = TextUtils.isEmpty(bean.ranking) ? String.valueOf(position + 1) : bean.ranking;
        book.category = bean.category;
        book.readCount = readCount(bean);
        book.stat = new ListStat(book.bookId, book.name, position, page, type);
        return book;
    }

    /** The books from start on, four to a group (a group's holder shows four); the rest as book rows. */
    private static List<ListItem> groups(List<HomePageBean.ModuleBean.ItemsBean> books, int start, String page, String type) {
        List<ListItem> groups = new ArrayList<>();
        // Example: 10 books from index 0 give groups 0–3 and 4–7, then books 8 and 9 as book rows.
        for (int i = start; i < books.size(); i += 4) {
            if (i + 4 > books.size()) {
                groups.addAll(createItems(books.subList(i, books.size()), page, type));
                break;
            }
            GroupData group = new GroupData();
            group.stat = new ListStat(i, type, groups.size(), page, type);
            // Books inside a group are plain BookItems whose stat positions restart at 0 for each
            // group.
            group.books.addAll((List) createItems(books.subList(i, i + 4), page, type));
            groups.add(group);
        }
        return groups;
    }

    private static ColumnBookModel.ColumnBookItem column(HomePageBean.ModuleBean.ItemsBean book, int position, String page, ModuleBean module) {
        ColumnBookModel.ColumnBookItem item = new ColumnBookModel.ColumnBookItem();
        item.bookId = book.bookId;
        item.name = TextUtils.isEmpty(book.name) ? book.title : book.name;
        item.author = book.author;
        item.desc = TextUtils.isEmpty(book.shortDesc) ? book.desc : book.shortDesc;
        // Column rows prefer coverUrl and fall back to imgUrl, as fill does.
        item.coverUrl = TextUtils.isEmpty(book.coverUrl) ? book.imgUrl : book.coverUrl;
        item.category = book.category;
        item.tags = book.tags;
        item.mark = book.mark;
        // The module's type becomes the mark type, and its targetType decides where a tap leads.
        item.markType = module.type;
        item.targetType = module.targetType;
        item.statInfo = new ListStat(book.bookId, item.name, position, page, module.type);
        return item;
    }

    private static String readCount(HomePageBean.ModuleBean.ItemsBean book) {
        // Empty when the server sends no count; otherwise a count of "230", for example, becomes
        // "230人在读".
        return TextUtils.isEmpty(book.readingCount) ? "" : book.readingCount + "人在读";
    }

    private static String link(HomePageBean.ModuleBean.ItemsBean book) {
        return TextUtils.isEmpty(book.linkUrl) ? BOOK_DETAIL + book.bookId : book.linkUrl;
    }

    /**
     * Plain book rows whose positions count from 0 within the given list, which groups passes as a
     * sublist.
     */
    public static List<ListItem> createItems(List<HomePageBean.ModuleBean.ItemsBean> books, String page, String type) {
        List<ListItem> items = new ArrayList<>();
        for (int i = 0; i < books.size(); i++) {
            HomePageBean.ModuleBean.ItemsBean book = books.get(i);
            BookItem item = fill(new BookItem(), book);
            item.stat = new ListStat(book.bookId, item.name, i, page, type);
            items.add(item);
        }
        return items;
    }

    public static boolean isFreeBook(long bookId) {
        // True only for books listed in free modules built since the class was loaded; a free book
        // not yet seen in any built module answers false.
        return freeBooks.contains(bookId);
    }

    /**
     * A bookstore filter row filled with the same fallbacks, carrying the given search info.
     */
    public static com.lanrera.zxbook.book.bookstore.filter.BookItem create(HomePageBean.ModuleBean.ItemsBean book, SearchItemInfo info) {
        com.lanrera.zxbook.book.bookstore.filter.BookItem item = fill(new com.lanrera.zxbook.book.bookstore.filter.BookItem(), book);
        item.searchItemInfo = info;
        return item;
    }

    /**
     * Shared by every builder that makes a Book subclass, so these fallbacks hold for download,
     * ranking, timer, filter and plain rows alike; it returns the same object it was given.
     */
    private static <B extends Book> B fill(B item, HomePageBean.ModuleBean.ItemsBean book) {
        item.bookId = book.bookId;
        item.name = TextUtils.isEmpty(book.name) ? book.title : book.name;
        item.author = book.author;
        item.desc = TextUtils.isEmpty(book.shortDesc) ? book.desc : book.shortDesc;
        item.imageUrl = TextUtils.isEmpty(book.coverUrl) ? book.imgUrl : book.coverUrl;
        // The tag is the corner info's text when corner info exists, otherwise the mark.
        item.tag = book.cornerInfo != null ? book.cornerInfo.text : book.mark;
        item.link = link(book);
        return item;
    }
}
