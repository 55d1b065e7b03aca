/*
 * Signs in through the user centre and gives the reader coins on the test server. It buys one
 * chapter of book 1001 the way the purchase bar does, then opens the centre's 已购买 list. Purchases
 * made on the server show up in the app's list and orders screens. The test waits for the book's
 * row and follows its order entry to the orders screen. It checks the chapter's row with its price
 * and this year's date. It also checks that each row is only as tall as its content.
 */
package com.lanrera.zxbook.user.purchase;

import android.app.Activity;
import android.view.View;

import com.lanrera.zxbook.start.ProgramStart;
import com.lanrera.zxbook.user.account.UserCentreTest;
import com.lanrera.zxbook.user.account.UserManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Executors;

import stubs.zxserver.ZxServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user centre's 已购买: a signed-in user who bought a chapter finds the book in the list, and
 * its row's order entry opens the book's orders, the chapter with its price, each row as high as
 * its content.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchasedBooksTest {
    @BeforeClass
    public static void contentServer() {
        ZxServer.start();
    }

    @After
    public void leave() {
        ProgramStart.closeAll();
        // Leaves the next test of this process signed out, since the user manager keeps the
        // account across tests.
        UserManager.getInstance().signOut(false);
    }

    /**
     * Climbs from the shown text to the item that the RecyclerView holds, so the caller gets the
     * whole row. It is null when no shown view has that text. With no RecyclerView above, it stops
     * at the topmost view.
     */
    private static View row(View view, String text) {
        View row = UserCentreTest.find(view, text);
        while (row != null && !(row.getParent() instanceof android.support.v7.widget.RecyclerView) && row.getParent() instanceof View) {
            row = (View) row.getParent();
        }
        return row;
    }

    @Test
    public void aBoughtChapterIsListedUnderItsBook() throws Exception {
        ProgramStart start = new ProgramStart();
        Activity centre = UserCentreTest.userCentre(start);
        UserCentreTest.signIn(start, centre, "13800006666");
        long uid = UserManager.getInstance().getUserId();
        // 12 coins are exactly the 12 passed to buyChapters, so the purchase succeeds. It runs on
        // another thread, and get() waits for its answer.
        ZxServer.start().store().addCoins(uid, 12);
        // the purchase bar's own call (PurchaseBarTest goes to it on screen)
        assertTrue(Executors.newSingleThreadExecutor().submit(
                () -> PurchaseManager.buyChapters(1001, new long[]{100103}, 12, false)).get().success);

        View bought = UserCentreTest.find(centre.getWindow().getDecorView(), "已购买");
        // The 已购买 label itself takes no clicks; the click goes to its nearest clickable ancestor.
        while (!bought.isClickable()) {
            bought = (View) bought.getParent();
        }
        bought.performClick();
        ProgramStart.idle();
        Activity books = start.follow(shadowOf(centre).getNextStartedActivity());
        View list = books.getWindow().getDecorView();
        ProgramStart.until(list, () -> row(list, "山海行记") != null);
        start.screenshot(books);
        // A row under a third of the window's height means the row wraps its content rather than
        // filling the list.
        assertTrue("a book row as high as its content", row(list, "山海行记").getHeight() < list.getHeight() / 3);
        // The order entry is looked up inside the book's own row, so it opens that book's orders.
        row(list, "山海行记").findViewById(com.lanrera.zxbook.R.id.tv_purchase_detail).performClick();
        Activity orders = start.follow(shadowOf(books).getNextStartedActivity());
        View detail = orders.getWindow().getDecorView();
        // The wait holds until both the chapter's row and its price row are shown; the 12书币
        // matches the 12 coins spent.
        ProgramStart.until(detail, () -> row(detail, "第三章 渡口") != null && row(detail, "12书币") != null);
        View order = row(detail, "第三章 渡口");
        assertTrue("a row as high as its content", order.getHeight() < detail.getHeight() / 3);
        // The order row carries the purchase date, so its texts include the current year in the
        // yyyy年 pattern.
        assertTrue("dated when it was bought", UserCentreTest.texts(order).contains(
                new java.text.SimpleDateFormat("yyyy年").format(new java.util.Date())));
        start.screenshot(orders);
    }
}
