/*
 * Opens the comment screens by their intent actions and drives them as a user would: sign in on
 * the open screen, fill in the views, click send, then let Screens.settle carry the request there
 * and back. The written comment is then looked for in the book's comment list. A click on it
 * starts the detail screen, which is opened from the recorded intent. The report test picks a
 * reason and expects its screen to finish.
 */
package com.meizu.media.ebook.fragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A comment written on its screen reaches the server, is listed with the book's comments and opens its detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CommentScreensTest {
    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    /**
     * Prefix of the intent actions. These intents carry no component, so Screens.open resolves
     * them through the manifest.
     */
    private static final String P = "com.meizu.media.ebook.";

    @Test
    public void writtenCommentIsListedAndOpensItsDetail() throws Exception {
        Activity write = Screens.open(new Intent(P + "writecommentfragment")
                .putExtra("book_id", 1003L).putExtra("book_name", "Maps of Small Harbours"));
        // Signing in after the screen is open is enough, because the send happens later.
        shadowOf(AccountManager.get(write)).addAccount(new Account("7373", "com.meizu.account"));
        assertTrue(((BaseActivity) write).getAuthorityManager().flymeAuthenticate("token-7373", true));
        ((RatingBar) write.findViewById(R.id.rating_bar)).setRating(4);
        ((EditText) write.findViewById(R.id.comment_edit)).setText("Small harbours, big tides.");
        write.findViewById(R.id.send_view).performClick();
        // Settling lets the send reach the server and its answer come back before the list is
        // opened.
        Screens.settle();

        Activity list = Screens.open(new Intent(P + "bookcommentsfragment")
                .putExtra("book_id", 1003L).putExtra("book_name", "Maps of Small Harbours"));
        String texts = Screens.texts(list);
        assertTrue(texts, texts.contains("[Small harbours, big tides.]"));

        // Clicks the list row that holds the comment's text. Robolectric records the activity the
        // row starts instead of opening it, so getNextStartedActivity hands that intent to
        // Screens.open.
        Screens.click(list, "Small harbours, big tides.");
        Activity detail = Screens.open(shadowOf(list).getNextStartedActivity());
        texts = Screens.texts(detail);
        assertTrue(texts, texts.contains("[Small harbours, big tides.]") && texts.contains("[Maps of Small Harbours]"));
    }

    @Test
    public void reportWithAReasonIsAcceptedAndClosesTheScreen() throws Exception {
        Activity report = Screens.open(new Intent(P + "add_report").putExtra("bookId", 1001L)
                .putExtra("bookTitle", "The Lantern Road").putExtra("commentType", 1)
                .putExtra("routerId", 1001L).putExtra("refId", 1L));
        shadowOf(AccountManager.get(report)).addAccount(new Account("7474", "com.meizu.account"));
        assertTrue(((BaseActivity) report).getAuthorityManager().flymeAuthenticate("token-7474", true));
        // Selects the reason by the text shown for it.
        Screens.click(report, "Rumour");
        report.findViewById(R.id.add_report_button).performClick();
        Screens.settle();
        // isFinishing being true shows that the screen called finish once the report was answered.
        assertTrue(report.isFinishing());
    }
}
