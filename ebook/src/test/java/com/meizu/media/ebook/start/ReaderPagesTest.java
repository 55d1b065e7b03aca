package com.meizu.media.ebook.start;

import android.app.Activity;
import android.graphics.PointF;

import android.support.v7.widget.RecyclerView;

import com.meizu.media.ebook.R;
import com.meizu.media.ebook.fragment.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import stubs.ebookserver.EbookServer;

import static com.meizu.media.ebook.fragment.Screens.texts;
import static com.meizu.media.ebook.start.ReaderScreen.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The places the reader's page paints besides the text, each tapped where it is drawn: the buy
 * page's recharge lists the content server's coin packages, one of which the user picks and pays
 * (unpaid here); the end page after the last page lists the books recommended after it, one of
 * which opens its detail; a chapter whose download failed (the content server was down) offers its
 * retry, which loads it; a paragraph's thought count opens the thoughts on that paragraph; a web
 * address written out in the text asks to view it.
 */
@RunWith(ProgramStart.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderPagesTest {
    /** Taps the words the page draws, where it draws them. */
    private static void tapWords(ReaderScreen reader, String words) throws InterruptedException {
        waitUntil(words, () -> reader.where(words) != null);
        PointF at = reader.where(words);
        reader.tap(at.x, at.y);
    }

    @Test
    public void buyPageRechargeListsTheCoinPackages() throws Exception {
        ReaderScreen reader = ReaderScreen.openShelfBook(new ProgramStart(), 1001, "The Lantern Road");
        waitUntil(() -> reader.shows("The Lantern Road Mara Vell"));
        for (String text : new String[] {"The ferry left at dusk", "The seventh lantern burned green.", "Chapter 3 High Water"}) {
            reader.turnTo(text);
        }
        waitUntil(() -> reader.shows("¥0.10") && reader.shows(reader.activity.getString(R.string.auto_buy)));
        reader.start.screenshot(reader.activity);
        reader.signIn("8282");
        tapWords(reader, reader.activity.getString(R.string.frag_charge_combo));
        Activity coins = reader.followStarted();
        assertEquals("CoinComboActivity", coins.getClass().getSimpleName());
        android.view.View list = coins.findViewById(android.R.id.list);
        waitUntil("the packages", () -> texts(coins).contains("[600 coins]") && texts(coins).contains("[3000 coins]") && list.getAlpha() == 1f);
        reader.start.screenshot(coins);
        // a finger's tap on the package: its order is made and the pay page, not here, leaves it unpaid
        ProgramStart.touch(Screens.find(coins.getWindow().getDecorView(), "600 coins"));
        waitUntil(() -> shadowOf(coins).peekNextStartedActivity() != null);
        Activity pay = reader.start.follow(shadowOf(coins).getNextStartedActivity());
        assertEquals("PayAlertActivity", pay.getClass().getSimpleName());
    }

    @Test
    public void endPageOpensARecommendedBook() throws Exception {
        ReaderScreen reader = ReaderScreen.openShelfBook(new ProgramStart(), 1003, "Maps of Small Harbours");
        waitUntil(() -> reader.shows("Maps of Small Harbours Tobin Ash"));
        reader.turnTo("A harbour with one crane");
        reader.turnTo("Here the boats are painted");
        reader.turnTo(reader.activity.getString(R.string.reading_end_finished));
        // the same author's other book, recommended after this one
        waitUntil("the recommended book", () -> reader.shows(reader.activity.getString(R.string.related_recommendation))
                && reader.where("Salt and Compass") != null);
        assertTrue(reader.shows(reader.activity.getString(R.string.write_book_comment)));
        reader.start.screenshot(reader.activity);
        tapWords(reader, "Salt and Compass");
        Activity detail = reader.followStarted();
        waitUntil("the book's detail", () -> texts(detail).contains("[Salt and Compass]"));
        reader.start.screenshot(detail);
    }

    @Test
    public void failedChapterDownloadIsRetried() throws Exception {
        ReaderScreen reader = ReaderScreen.openShelfBook(new ProgramStart(), 1005, "The Long Canal");
        waitUntil(() -> reader.shows("The Long Canal Ines Harrow"));
        reader.turnTo("At lock 1 the keeper waved us through.");
        reader.menu("category_menu");
        Activity chapters = reader.followStarted();
        RecyclerView list = chapters.findViewById(ReaderScreen.id(chapters, "chapter_list_content"));
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 14 && list.getChildCount() > 0);
        list.scrollToPosition(12);
        ProgramStart.idle();
        EbookServer.setOutOfService(true);
        try {
            ProgramStart.touch(Screens.find(list, "Lock 13"));
            ReaderScreen failed = ReaderScreen.follow(reader.start, chapters);
            String retry = failed.activity.getString(R.string.click_here_to_download_again);
            waitUntil("the failed chapter", () -> failed.shows(failed.activity.getString(R.string.download_failed)) && failed.where(retry) != null);
            reader.start.screenshot(failed.activity);
            EbookServer.setOutOfService(false);
            tapWords(failed, retry);
            waitUntil("the chapter loaded", () -> failed.shows("At lock 13 the keeper waved us through."));
            reader.start.screenshot(failed.activity);
        } finally {
            EbookServer.setOutOfService(false);
        }
    }

    @Test
    public void thoughtCountOpensTheParagraphsThoughts() throws Exception {
        ReaderScreen reader = ReaderScreen.openShelfBook(new ProgramStart(), 1006, "The Tide Clock");
        waitUntil(() -> reader.shows("The Tide Clock Ines Harrow"));
        reader.turnTo("The tide clock in the harbour office ran backwards.");
        // signed in, the reader asks the counts of the chapter's paragraphs: two readers wrote on its first
        reader.signIn("7373");
        waitUntil("the count", () -> reader.where("2") != null);
        reader.start.screenshot(reader.activity);
        tapWords(reader, "2");
        Activity thoughts = reader.followStarted();
        assertEquals("ParagraphThoughtsActivity", thoughts.getClass().getSimpleName());
        waitUntil("the paragraph's thoughts", () -> texts(thoughts).contains("[I checked my own watch after reading this.]")
                && texts(thoughts).contains("[A clock that runs backwards is the whole book in one line.]"));
        reader.start.screenshot(thoughts);
    }

    @Test
    public void thoughtCountShowsOnAChapterTurnedToUnsigned() throws Exception {
        ReaderScreen reader = ReaderScreen.openShelfBook(new ProgramStart(), 1006, "The Tide Clock");
        waitUntil(() -> reader.shows("The Tide Clock Ines Harrow"));
        // unsigned, the chapter's load asks the counts of its paragraphs: two readers wrote on its first
        reader.turnTo("The tide clock in the harbour office ran backwards.");
        waitUntil("the count", () -> reader.where("2") != null);
        reader.start.screenshot(reader.activity);
    }

    @Test
    public void writtenOutAddressAsksToViewIt() throws Exception {
        ReaderScreen reader = ReaderScreen.openShelfBook(new ProgramStart(), 1006, "The Tide Clock");
        waitUntil(() -> reader.shows("The Tide Clock Ines Harrow"));
        reader.turnTo("The tide clock in the harbour office ran backwards.");
        reader.turnTo("At slack water the gulls went quiet.");
        // the host has no browser: one stands in for it, taking the web addresses a device's browser takes
        android.content.ComponentName browser = new android.content.ComponentName("org.example.browser", "org.example.browser.Browser");
        android.content.IntentFilter web = new android.content.IntentFilter(android.content.Intent.ACTION_VIEW);
        web.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        org.robolectric.shadows.ShadowPackageManager device = shadowOf(reader.activity.getPackageManager());
        device.addActivityIfNotPresent(browser);
        device.addIntentFilterForActivity(browser, web);
        reader.start.screenshot(reader.activity);
        tapWords(reader, "http://example.org/tide");
        waitUntil("the address viewed", () -> shadowOf(reader.activity).peekNextStartedActivity() != null);
        android.content.Intent view = shadowOf(reader.activity).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.org/tide", String.valueOf(view.getData()));
    }
}
