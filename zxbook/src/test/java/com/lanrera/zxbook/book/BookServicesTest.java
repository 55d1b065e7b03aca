/*
 * Checks that the book store, home page and search-suggestion services, called through the shared
 * ApiServiceFactory client, return the categories, rankings, filtered books and suggestions the
 * book screens show, and that BookItemFactory turns a home page into rows. Each test fetches an
 * answer inside onWorker, unwraps it with blockingFirst().getValue(), and compares display texts
 * collected by names(), so the expected lists also fix the order of the items.
 */
package com.lanrera.zxbook.book;

import com.lanrera.network.ApiServiceFactory;
import com.lanrera.zxbook.ZxTestBase;
import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.base.stat.ListStat;
import com.lanrera.zxbook.book.bookstore.BookStoreApi;
import com.lanrera.zxbook.book.bookstore.BookStoreCategoryBean;
import com.lanrera.zxbook.book.bookstore.filter.FilterBean;
import com.lanrera.zxbook.book.homepage.HomePageBean;
import com.lanrera.zxbook.book.list.BookItemFactory;
import com.lanrera.zxbook.book.list.e.BookItem;
import com.lanrera.zxbook.book.search.beans.HotwordBean;
import com.lanrera.zxbook.book.search.items.SearchAuthorSuggestItem;
import com.lanrera.zxbook.book.search.items.SearchSuggestAuthorItem;
import com.lanrera.zxbook.book.search.items.SearchSuggestBookItem;
import com.lanrera.zxbook.book.search.items.TitleItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * What the book screens build from the services' answers, computed by the server replacement and
 * fetched through the program's own client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BookServicesTest extends ZxTestBase {
    /**
     * Builds a new BookStoreApi client on each call, so every fetch goes through the program's own
     * client.
     */
    private static BookStoreApi store() {
        return ApiServiceFactory.getInstance().create(BookStoreApi.class);
    }

    private static List<String> names(List<? extends Object> items) {
        List<String> names = new ArrayList<>();
        for (Object item : items) {
            // Type checks run in this order, and any item that matches none of them is cast to
            // BookItem, so an unlisted type throws ClassCastException. A TitleItem contributes its
            // title and every other type its name.
            names.add(item instanceof BookStoreCategoryBean.SidebarsBean ? ((BookStoreCategoryBean.SidebarsBean) item).name
                    : item instanceof BookStoreCategoryBean.ModulesBean.ItemsBean ? ((BookStoreCategoryBean.ModulesBean.ItemsBean) item).name
                    : item instanceof HomePageBean.ModuleBean.ItemsBean ? ((HomePageBean.ModuleBean.ItemsBean) item).name
                    : item instanceof FilterBean ? ((FilterBean) item).name
                    : item instanceof TitleItem ? ((TitleItem) item).title : ((BookItem) item).name);
        }
        return names;
    }

    @Test
    public void aChannelsStorePageHasItsCategoriesAndARankPicksItsSideEntry() throws Exception {
        BookStoreCategoryBean categories = onWorker(() -> store().getCategoryList("male", 0).blockingFirst().getValue());
        assertEquals(Arrays.asList("分类", "热读榜", "好评榜", "新书榜"), names(categories.sidebars));
        // On the category page, the first sidebar entry, 分类, is the one marked picked.
        assertTrue(categories.sidebars.get(0).picked);
        assertEquals(Arrays.asList("玄幻", "科幻", "悬疑"), names(categories.modules.get(0).items));
        BookStoreCategoryBean hot = onWorker(() -> store().getRankList("male", "hot", 0).blockingFirst().getValue());
        // Asking for the "hot" rank moves the pick to the second entry, 热读榜, and clears the first.
        assertTrue(hot.sidebars.get(1).picked);
        assertFalse(hot.sidebars.get(0).picked);
        assertEquals("ranklist", hot.modules.get(0).type);
        assertEquals(Arrays.asList("山海行记", "古城旧案", "星港来信", "长夜灯塔"), names(hot.modules.get(0).items));
    }

    @Test
    public void theConditionQueryFiltersACategoryWithAllWordCounts() throws Exception {
        assertEquals(Arrays.asList("玄幻", "科幻", "悬疑"), names(onWorker(() -> store().getListSecondLevel(2).blockingFirst().getValue())));
        // Both leading filters are null, leaving only category 2 and the "all" word count to
        // narrow the result, so the expected answer is just two books.
        List<HomePageBean.ModuleBean.ItemsBean> books = onWorker(() -> store()
                .getConditionQuery(null, null, 2, "by_reading", "all", 0, 10).blockingFirst().getValue());
        assertEquals(Arrays.asList("星港来信", "长夜灯塔"), names(books));
    }

    @Test
    public void aHomePageBecomesEachModulesTitleThenItsBooksLinkingToTheirDetail() throws Exception {
        HomePageBean page = onWorker(() -> ApiServiceFactory.getInstance().create(BookApiService.class)
                .getHomePage(0, 0).blockingFirst().getValue().get(0));
        // A home page becomes a title row for each module followed by that module's books. Here
        // index 0 is the title 编辑推荐, indexes 1 to 4 are its four books, and index 5 starts the
        // next module with another TitleItem.
        List<ListItem> rows = BookItemFactory.createItems(page, "featured");
        assertEquals(Arrays.asList("编辑推荐", "山海行记", "星港来信", "古城旧案", "南巷小馆"), names(rows.subList(0, 5)));
        BookItem first = (BookItem) rows.get(1);
        assertEquals("林远舟", first.author);
        // The detail link carries the book's id, 1001 for 山海行记.
        assertEquals("lanrera://packageName/bookdetail?bookId=1001", first.link);
        assertTrue(rows.get(5) instanceof TitleItem);
    }

    @Test
    public void suggestionsTellAnAuthorFromABook() throws Exception {
        BookApiService books = ApiServiceFactory.getInstance().create(BookApiService.class);
        // One ListStat is reused for all three suggestion lookups, so only the query text changes
        // between them.
        ListStat stat = new ListStat(0, "", 0, "search_suggest", "");
        HotwordBean partial = onWorker(() -> books.getSearchSuggest("林远", 10).blockingFirst().getValue().get(0));
        // A partial author name, 林远, gives an author suggestion that carries the full name 林远舟.
        ListItem author = partial.getItem("林远", stat, 0);
        assertTrue(author instanceof SearchSuggestAuthorItem);
        assertEquals("林远舟", ((SearchSuggestAuthorItem) author).name);
        HotwordBean exact = onWorker(() -> books.getSearchSuggest("林远舟", 10).blockingFirst().getValue().get(0));
        // The exact author name gives a different item class; the exact class is compared so that
        // a subclass would fail the check.
        assertEquals(SearchAuthorSuggestItem.class, exact.getItem("林远舟", stat, 0).getClass());
        HotwordBean book = onWorker(() -> books.getSearchSuggest("星港", 10).blockingFirst().getValue().get(0));
        // A book-title prefix gives a book suggestion holding the book's id, 1002, and its full
        // title.
        SearchSuggestBookItem item = (SearchSuggestBookItem) book.getItem("星港", stat, 0);
        assertEquals(1002, item.bookId);
        assertEquals("星港来信", item.text);
    }
}
