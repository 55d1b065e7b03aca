/*
 * Opens the book screens under Robolectric against the local content server and checks the texts
 * they show. Fragments are hosted in a bare activity. Screens that are started by intent are built
 * from the intent that the caller's shadow recorded. idleUntil pumps the main looper until the
 * awaited data has arrived, and texts collects the visible strings from the view tree. The catalog
 * test first signs in a user, gives that user coins and buys one chapter on the server, so that
 * the screen has a free, a bought and a priced chapter to show.
 */
package com.lanrera.zxbook.book;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.ZxTestBase;
import com.lanrera.zxbook.book.bookstore.BookStoreFragment;
import com.lanrera.zxbook.book.homepage.HomePageFragment;
import com.lanrera.zxbook.book.catalog.CatalogActivity;
import com.lanrera.zxbook.book.detail.BookDetailActivity;
import com.lanrera.zxbook.book.list.BookListFragment;
import com.lanrera.zxbook.book.search.SearchActivity;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.zxbook.common.auth.AuthEntity;
import com.lanrera.zxbook.common.auth.AuthService;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.purchase.PurchaseService;
import android.widget.EditText;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The book screens show what the content server replacement computes, fetched through the
 * program's own client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BookScreensTest extends ZxTestBase {

    private static AppCompatActivity host(Fragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow runs the transaction synchronously, so the fragment's view exists as soon as
        // host returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /** The texts of the TextViews under view that show one, in layout order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only the view's own visibility flag is checked, not its parents', and TextViews with
        // empty text are skipped.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // The recursion visits a parent before its children and the children in index order, so
        // each list comes out as row texts in order, for example a title followed by its author.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static List<String> rows(RecyclerView list) {
        // The RecyclerView binds rows only when it is measured and laid out, and the fixed
        // 4000-pixel height lets every row of these short lists be bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return texts(list);
    }

    @Test
    public void theStoreShowsTheChannelsAndTheCategoriesOfThePickedOne() throws Exception {
        BookStoreFragment store = new BookStoreFragment();
        host(store);
        ViewPager pager = store.getView().findViewById(R.id.view_pager);
        // Waiting for a page count of 2 makes sure both channels have loaded before the first
        // page's title is read.
        idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        assertEquals("男生", pager.getAdapter().getPageTitle(0));
        Fragment channel = store.getChildFragmentManager().getFragments().get(0);
        RecyclerView side = channel.getView().findViewById(R.id.list_view_side);
        idleUntil(() -> side.getAdapter().getItemCount() == 4);
        assertEquals(java.util.Arrays.asList("分类", "热读榜", "好评榜", "新书榜"), rows(side));
        RecyclerView categories = channel.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.recycler_view);
        // The categories list is read without a wait of its own; its rows are expected to be there
        // once the side list has loaded.
        assertEquals(java.util.Arrays.asList("玄幻", "科幻", "悬疑"), rows(categories));
    }

    @Test
    public void theHomePageListsEachModulesBooks() throws Exception {
        HomePageFragment home = new HomePageFragment();
        host(home);
        ViewPager pager = home.getView().findViewById(R.id.view_pager);
        idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
        idleUntil(() -> !home.getChildFragmentManager().getFragments().isEmpty());
        RecyclerView list = home.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.recycler_view);
        List<String> rows = rows(list);
        // The first text is the module heading, and after it the rows alternate between book name
        // and author.
        assertEquals("编辑推荐", rows.get(0));
        assertEquals(java.util.Arrays.asList("山海行记", "林远舟", "星港来信", "苏晚"), rows.subList(1, 5));
        assertTrue(rows.contains("限时特价"));
    }

    @Test
    public void aBookListShowsTheOtherBooksOfTheAuthor() throws Exception {
        AppCompatActivity caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BookListFragment.start(caller, BookListFragment.TYPE_SAME_AUTHOR, 1001, "林远舟");
        // Robolectric records the started intent instead of launching it, so the screen is built
        // from that intent here.
        Intent started = Shadows.shadowOf(caller).getNextStartedActivity();
        TitleActivity screen = Robolectric.buildActivity(TitleActivity.class, started).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(java.util.Arrays.asList("长夜灯塔", "林远舟"), rows(list));
    }

    /** Signs a new guest in through the account service and makes it the program's user. */
    private static long signInUser() throws Exception {
        AuthEntity entity = onWorker(() -> ApiServiceFactory.getInstance().create(AuthService.class)
                .validateGuestToken(com.lanrera.zxbook.base.config.Config.FUSER_HOST.getValue(), "guest", "", "", null, UUID.randomUUID().toString()).getValue());
        uid = entity.user.id;
        token = entity.accessToken;
        onWorker(() -> UserManager.getInstance().completeLogin(entity, false));
        return uid;
    }

    @Test
    public void theCatalogMarksFreeBoughtAndPricedChapters() throws Exception {
        long reader = signInUser();
        // The 30 coins are added straight into the server's store so that the purchase below can
        // be paid: one chapter at price 5.
        server.store().addCoins(reader, 30);
        assertTrue(onWorker(() -> ApiServiceFactory.getInstance().create(PurchaseService.class)
                .buyChapters(1002, new long[]{100202}, 5, "active").getValue()).success);
        AppCompatActivity caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CatalogActivity.startCatalog(caller, 1002, "星港来信", 0, 0, 1);
        CatalogActivity screen = Robolectric.buildActivity(CatalogActivity.class, Shadows.shadowOf(caller).getNextStartedActivity()).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // The wait ends when the catalog holds exactly the book's three chapters.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // Each chapter's title is followed by its mark: free, bought (the chapter bought above),
        // and a price for the one not bought.
        assertEquals(java.util.Arrays.asList("第一章 信", "免费", "第二章 三号舱", "已购", "第三章 寄件人", "5书币"), rows(list));
    }

    @Test
    public void theDetailPageShowsTheBook() throws Exception {
        AppCompatActivity caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BookDetailActivity.start(caller, 1002, "test");
        BookDetailActivity screen = Robolectric.buildActivity(BookDetailActivity.class, Shadows.shadowOf(caller).getNextStartedActivity()).setup().get();
        View content = screen.findViewById(android.R.id.content);
        // The wait ends when the title appears; the author and the absence of the taken-down mark
        // are checked after that.
        idleUntil(() -> texts(content).contains("星港来信"));
        assertTrue(texts(content).contains("苏晚"));
        assertFalse("a book on sale is not marked taken down", texts(content).contains("已下架"));
    }

    @Test
    public void typingInSearchSuggestsTheAuthor() throws Exception {
        AppCompatActivity caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SearchActivity.start(caller);
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, Shadows.shadowOf(caller).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.et_search)).setText("林远");
        View content = screen.findViewById(android.R.id.content);
        idleUntil(() -> texts(content).contains("林远舟"));
    }
}
