package com.meizu.media.ebook.start;

import android.graphics.PointF;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static com.meizu.media.ebook.start.ReaderScreen.waitUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Paging into chapter 3 of The Lantern Road, which has a price, shows the buy page: the chapter's
 * opening (the content server hands its whole text only to a user who bought it), its price and
 * the buy button below them; a signed-in user's tap on it starts the purchase, which ends unpaid.
 */
@RunWith(ProgramStart.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuyPageTest {
    @Test
    public void paidChapterShowsItsPriceAndBuyButton() throws Exception {
        ReaderScreen reader = ReaderScreen.openShelfBook(new ProgramStart(), 1001, "The Lantern Road");
        waitUntil(() -> reader.shows("The Lantern Road Mara Vell"));
        for (String text : new String[] {"The ferry left at dusk", "The seventh lantern burned green.", "Chapter 3 High Water"}) {
            reader.tapRight();
            waitUntil(() -> reader.shows(text));
        }
        waitUntil(() -> reader.shows("¥0.10") && reader.shows("By morning the road was under water"));
        assertFalse(reader.shows("The clerk rowed out alone"));
        reader.start.screenshot(reader.activity);

        PointF buy = reader.where("Buy");
        assertTrue(buy != null && buy.y > reader.page.getHeight() / 2f);

        // a signed-in user's tap buys the chapter; the content server answers no purchase (unpaid)
        reader.signIn("7676");
        reader.tap(buy.x, buy.y);
        String serverError = reader.activity.getString(reader.activity.getResources().getIdentifier("server_exception", "string", reader.activity.getPackageName()));
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && serverError.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        assertTrue(reader.shows("¥0.10"));
    }
}
