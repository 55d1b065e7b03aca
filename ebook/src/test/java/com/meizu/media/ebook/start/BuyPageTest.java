package com.meizu.media.ebook.start;

import android.app.Activity;
import android.graphics.PointF;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static com.meizu.media.ebook.fragment.Screens.texts;
import static com.meizu.media.ebook.start.ReaderScreen.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Paging into chapter 3 of The Lantern Road, which has a price, shows the buy page: the chapter's
 * opening (the content server hands its whole text only to a user who bought it), its price and
 * the buy button below them; a signed-in user's tap on it buys the chapter, and as the user has
 * no coins the content server answers with the order that recharges them: the pay screen comes up
 * and the payment ends unpaid. The Glass Orchard is sold whole: the buy page of its paid chapter 3
 * shows the book's price, and its button opens the buy sheet of the book, which refuses the
 * unsigned price. In The Tide Clock the priced chapter 3 comes before the free chapters 4 and 5: its
 * buy page shows its price and buy button all the same.
 */
@RunWith(ProgramStart.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuyPageTest {
    @Test
    public void paidChapterShowsItsPriceAndBuyButton() throws Exception {
        ReaderScreen reader = ReaderScreen.openShelfBook(new ProgramStart(), 1001, "The Lantern Road");
        waitUntil(() -> reader.shows("The Lantern Road Mara Vell"));
        for (String text : new String[] {"The ferry left at dusk", "The seventh lantern burned green.", "Chapter 3 High Water"}) {
            reader.turnTo(text);
        }
        waitUntil(() -> reader.shows("¥0.10") && reader.shows("By morning the road was under water"));
        assertFalse(reader.shows("The clerk rowed out alone"));
        reader.start.screenshot(reader.activity);

        PointF buy = reader.where("Buy");
        assertTrue(buy != null && buy.y > reader.page.getHeight() / 2f);

        // a signed-in user without coins: the chapter's order recharges the 0.10 first, on the pay screen, unpaid
        reader.signIn("7676");
        reader.tap(buy.x, buy.y);
        Activity pay = reader.followStarted();
        assertEquals("PayAlertActivity", pay.getClass().getSimpleName());
        assertTrue(pay.isFinishing());
        String serverError = reader.activity.getString(reader.activity.getResources().getIdentifier("server_exception", "string", reader.activity.getPackageName()));
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && serverError.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        assertTrue(reader.shows("¥0.10"));
    }

    @Test
    public void paidChapterBeforeFreeOnesShowsItsPrice() throws Exception {
        ReaderScreen reader = ReaderScreen.openShelfBook(new ProgramStart(), 1006, "The Tide Clock");
        waitUntil(() -> reader.shows("The Tide Clock Ines Harrow"));
        for (String text : new String[] {"The tide clock in the harbour office", "At slack water", "Chapter 3 The Toll"}) {
            reader.turnTo(text);
        }
        waitUntil(() -> reader.shows("¥0.10") && reader.shows("Past the breakwater every boat paid a toll."));
        assertFalse(reader.shows("The toll keeper took only silver."));
        assertTrue(reader.where("Buy") != null);
        reader.start.screenshot(reader.activity);
    }

    @Test
    public void wholeSoldBookBuyButtonOpensTheBuySheet() throws Exception {
        ReaderScreen reader = ReaderScreen.openShelfBook(new ProgramStart(), 1021, "The Glass Orchard");
        waitUntil(() -> reader.shows("The Glass Orchard Mara Vell"));
        for (String text : new String[] {"The first tree chimed", "Whoever stood beneath the branches", "Chapter 3 The Cracked Bell"}) {
            reader.turnTo(text);
        }
        // the book's price, not the chapter's
        waitUntil(() -> reader.shows("¥18.00") && reader.shows("One tree had stopped ringing."));
        assertFalse(reader.shows("Under it lay a bell of glass"));
        reader.start.screenshot(reader.activity);

        reader.signIn("7676");
        PointF buy = reader.where("Buy");
        reader.tap(buy.x, buy.y);
        Activity sheet = reader.followStarted();
        assertEquals("BottomBuyDialogActivity", sheet.getClass().getSimpleName());
        assertEquals(1021, sheet.getIntent().getBundleExtra("data_bundle").getLong("book_id"));
        // the sheet asks the price of the whole book; it comes unsigned (no key here) and the sheet refuses it
        String refused = "[" + sheet.getString(com.meizu.media.ebook.R.string.network_exception) + "]";
        waitUntil(() -> texts(sheet).contains(refused));
        reader.start.screenshot(sheet);
    }
}
