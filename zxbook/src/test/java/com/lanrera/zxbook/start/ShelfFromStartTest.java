package com.lanrera.zxbook.start;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

import stubs.zxserver.ZxServer;

import static com.lanrera.zxbook.user.account.UserCentreTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * From the program's start: a book added to the shelf on its detail page is on the shelf tab, and
 * still is when the program is started again (the shelf is kept in zxbook.db); the shelf's recommend
 * banner turns while the shelf is shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShelfFromStartTest {
    @BeforeClass
    public static void contentServer() {
        ZxServer.start();
    }

    @After
    public void leave() {
        ProgramStart.closeAll();
    }

    /** The texts of the shelf tab the main screen shows. */
    private static String shelf(Activity main) {
        for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden() && fragment.getClass().getSimpleName().equals("BookShelfFragment")) {
                return texts(fragment.getView());
            }
        }
        return "";
    }

    /** Lets the program's background work and the main thread run until the condition holds or 5 s pass: for what must not come. */
    private static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ProgramStart.idle();
        }
        return condition.call();
    }

    @Test
    public void aBookAddedOnItsDetailPageIsOnTheShelfAlsoAfterARestart() throws Exception {
        ProgramStart start = new ProgramStart();
        start.launch();
        Activity detail = start.follow(new Intent(Intent.ACTION_VIEW, Uri.parse("lanrera://com.lanrera.zxbook/bookdetail?bookId=1002")));
        ProgramStart.until(null, () -> texts(detail.getWindow().getDecorView()).contains("星港来信"));
        Activity shelfBefore = start.follow(new Intent(Intent.ACTION_VIEW, Uri.parse("lanrera://com.lanrera.zxbook/bookshelf")));
        assertFalse(waitFor(() -> shelf(shelfBefore).contains("星港来信")));

        detail.findViewById(detail.getResources().getIdentifier("ll_add_shelf", "id", detail.getPackageName())).performClick();
        ProgramStart.until(null, () -> texts(detail.getWindow().getDecorView()).contains("已在书架"));
        Activity main = start.follow(new Intent(Intent.ACTION_VIEW, Uri.parse("lanrera://com.lanrera.zxbook/bookshelf")));
        ProgramStart.until(null, () -> shelf(main).contains("星港来信"));

        ProgramStart.closeAll();
        Activity again = new ProgramStart().launch();
        again.findViewById(again.getResources().getIdentifier("item1", "id", again.getPackageName())).performClick();
        ProgramStart.until(null, () -> shelf(again).contains("星港来信"));
    }

    /** The shelf's recommend banner (its books as pages) turns every 5 s while the shelf is shown. */
    @Test
    public void theRecommendBannerTurnsWhileTheShelfIsShown() throws Exception {
        Activity main = new ProgramStart().launch();
        main.findViewById(main.getResources().getIdentifier("item1", "id", main.getPackageName())).performClick();
        int id = main.getResources().getIdentifier("banner_view", "id", main.getPackageName());
        int pager = main.getResources().getIdentifier("view_pager", "id", main.getPackageName());
        ProgramStart.until(null, () -> main.findViewById(id) instanceof com.lanrera.zxbook.book.shelf.recommend.RecommendBannerView && ((android.support.v4.view.ViewPager) main.findViewById(id).findViewById(pager)).getAdapter().getCount() > 1);
        android.support.v4.view.ViewPager pages = main.findViewById(id).findViewById(pager);
        java.util.Set<Integer> shown = new java.util.HashSet<>();
        ProgramStart.until(null, () -> {
            shown.add(pages.getCurrentItem());
            return shown.size() >= 3;
        });
    }

    /** A first recommend cover that arrives after the books turned on shows beside its own book's name. */
    @Test
    public void aFirstCoverArrivingAfterATurnShowsBesideItsOwnBook() throws Exception {
        Activity main = new ProgramStart().launch();
        java.io.File file = new java.io.File(main.getCacheDir(), "cover_" + System.nanoTime() + ".png");
        android.graphics.Bitmap cover = android.graphics.Bitmap.createBitmap(30, 40, android.graphics.Bitmap.Config.ARGB_8888);
        cover.eraseColor(android.graphics.Color.RED);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            cover.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        com.lanrera.zxbook.book.shelf.recommend.BookShelfRecommendBean.DataBean first = new com.lanrera.zxbook.book.shelf.recommend.BookShelfRecommendBean.DataBean();
        first.bookName = "山海行记";
        first.coverUrl = file.getAbsolutePath();
        com.lanrera.zxbook.book.shelf.recommend.BookShelfRecommendBean.DataBean next = new com.lanrera.zxbook.book.shelf.recommend.BookShelfRecommendBean.DataBean();
        next.bookName = "星港来信";
        next.coverUrl = "";
        com.lanrera.zxbook.book.shelf.recommend.RecommendBookView books = new com.lanrera.zxbook.book.shelf.recommend.RecommendBookView(main);
        books.setBooks(java.util.Arrays.asList(first, next));
        books.pause();
        books.showNext(); // the turn to the next book, before the first cover is loaded
        android.view.ViewGroup covers = books.findViewById(com.lanrera.zxbook.R.id.fl_cover);
        ProgramStart.until(null, () -> covers.getChildCount() > 0);
        assertEquals("山海行记", ((android.widget.TextView) books.findViewById(com.lanrera.zxbook.R.id.tv_book_name)).getText().toString());
    }
}
