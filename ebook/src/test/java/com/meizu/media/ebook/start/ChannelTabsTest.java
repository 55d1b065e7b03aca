/*
 * Exercises the home screen's channel tabs and the store screens reached from them: entries,
 * banner, free and special groups, comments, categories and charts. Views are found by walking the
 * view tree for visible TextViews whose whole text equals a string or matches a pattern. tap()
 * climbs to the nearest clickable ancestor, and the intent a tap started is passed to
 * ProgramStart.follow to reach the next activity. Waits go through ProgramStart.until or
 * sleep-and-idle loops, because the server's answers arrive on the main thread. boysTab,
 * categories and openWriteScreen build shared starting points, and expected texts come from the
 * content server's data set, which dataSet also reads directly.
 */
package com.meizu.media.ebook.start;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.ebookserver.EbookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each store channel tab of the home screen shows that channel's store page, with the
 * recommendations the content server holds for the channel.
 */
@RunWith(ProgramStart.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1600dp")
public class ChannelTabsTest {
    /** The first recommendation of each channel in the content server's data set, by tab. */
    private static final String[] FIRST_RECOMMENDATION = {null, "Travel writing", "Adventure", "Quiet mysteries"};

    /**
     * Checks positions 1 to 3 of the four pages. FIRST_RECOMMENDATION keeps a null at index 0 so
     * its indexes line up with pager positions.
     */
    @Test
    public void eachChannelTabShowsItsStore() throws Exception {
        ProgramStart start = new ProgramStart();
        HomeScreen home = new HomeScreen(start.launch());
        int pages = home.pager().getAdapter().getCount();
        assertEquals(4, pages);
        for (int position = 1; position < pages; position++) {
            // Passing false jumps to the page without the smooth-scroll animation.
            home.pager().setCurrentItem(position, false);
            ProgramStart.idle();
            Fragment page = home.page();
            assertNotNull(page);
            assertEquals("com.meizu.media.ebook.fragment.BookstoreFragment", page.getClass().getName());
            // The bookstore_channel argument must be present. Its value is only logged, not
            // compared.
            assertNotNull(page.getArguments().getSerializable("bookstore_channel"));
            ProgramStart.say("tab " + position + ": " + page.getArguments().getSerializable("bookstore_channel"));
            // the page asks the content server when it is shown; its answer comes on the main thread
            for (int wait = 0; wait < 100 && !shows(page.getView(), FIRST_RECOMMENDATION[position]); wait++) {
                Thread.sleep(100);
                // An idle after each sleep lets the server's answer, delivered on the main thread,
                // reach the views before the next check.
                ProgramStart.idle();
            }
            start.screenshot(home.activity);
            // The loop stops after at most 100 rounds of 100 ms, about ten seconds, without
            // failing. This assertion is what fails, naming the tab, if the text never appeared.
            assertTrue("tab " + position + " shows " + FIRST_RECOMMENDATION[position],
                    shows(page.getView(), FIRST_RECOMMENDATION[position]));
        }
    }

    /** Each shortcut entry under a channel's banner shows its icon and opens its screen. */
    @Test
    public void eachEntryOpensItsScreen() throws Exception {
        ProgramStart start = new ProgramStart();
        HomeScreen home = boysTab(start);
        // Each pair is the entry's label and the simple name of the fragment its screen must show.
        String[][] entries = {{"Charts", "ChartFragmentNew"}, {"Categories", "CategoryGroupListFragment"},
                {"Free", "FreeLimitFragment"}, {"Specials", "SpecialPriceFragment"}};
        for (String[] entry : entries) {
            TextView view = (TextView) find(home.activity.getWindow().getDecorView(), entry[0]);
            assertNotNull(entry[0] + " entry", view);
            // getCompoundDrawables returns left, top, right and bottom in that order, so index 1
            // is the icon drawn above the label.
            assertNotNull(entry[0] + " icon", view.getCompoundDrawables()[1]);
            tap(view);
            // getNextStartedActivity takes the intent the tap started off the shadow's queue.
            // follow turns it into the opened activity.
            Activity screen = start.follow(shadowOf(home.activity).getNextStartedActivity());
            // The screen must list rows before its fragment is checked, so the check runs on a
            // loaded screen.
            waitForRows(screen);
            assertEquals("com.meizu.media.ebook.fragment." + entry[1], shown(screen).getClass().getName());
        }
    }

    /** The banner has its height and picture; a tap opens the banner's book. */
    @Test
    public void bannerShowsAndOpensItsBook() throws Exception {
        ProgramStart start = new ProgramStart();
        HomeScreen home = boysTab(start);
        View banner = home.page().getView().findViewById(home.id("banner"));
        ImageView picture = (ImageView) banner.findViewById(home.id("banner_item_image"));
        // The picture loads after the page, so the test waits for a drawable before checking size
        // and tapping.
        ProgramStart.until("the banner's picture", () -> picture.getDrawable() != null);
        assertTrue(banner.getHeight() > 0);
        assertNotNull(picture.getDrawable());
        tap(picture);
        Activity detail = start.follow(shadowOf(home.activity).getNextStartedActivity());
        // The author's name stands in for the banner book's detail having loaded.
        waitFor(detail, "Tobin Ash");
    }

    /** One Back leaves a screen opened from the store. */
    @Test
    public void oneBackLeavesTheScreen() throws Exception {
        ProgramStart start = new ProgramStart();
        HomeScreen home = boysTab(start);
        tap(find(home.activity.getWindow().getDecorView(), "Categories"));
        Activity categories = start.follow(shadowOf(home.activity).getNextStartedActivity());
        waitForRows(categories);
        categories.onBackPressed();
        // isFinishing is checked right after a single onBackPressed, so no second Back is needed.
        assertTrue(categories.isFinishing());
    }

    /** The free screen counts down the days and hours left of its group's window, from the server's data. */
    @Test
    public void freeGroupCountsDownItsWindow() throws Exception {
        ProgramStart start = new ProgramStart();
        HomeScreen home = boysTab(start);
        tap(find(home.activity.getWindow().getDecorView(), "Free"));
        Activity free = start.follow(shadowOf(home.activity).getNextStartedActivity());
        waitFor(free, "Free this week");
        // find() requires the pattern to match the TextView's whole text, for example "3 d 5 h".
        Pattern countdown = Pattern.compile("(\\d+) d (\\d+) h");
        ProgramStart.until("the countdown", () -> find(free.getWindow().getDecorView(), countdown) != null);
        Matcher shown = find(free.getWindow().getDecorView(), countdown);
        assertNotNull("a countdown in days and hours", shown);
        start.screenshot(free);
        // time_end is read from the first limit_groups entry and compared with the current time in
        // seconds, so the data set stores it in epoch seconds.
        long left = dataSet().getAsJsonArray("limit_groups").get(0).getAsJsonObject().get("time_end").getAsLong()
                - System.currentTimeMillis() / 1000;
        // For example, "3 d 5 h" gives 3 × 86400 + 5 × 3600 + 1800 = 279000. With left = 278400,
        // the difference is 600, which is under the 3600 allowed. The added 1800 puts the estimate
        // in the middle of the shown hour.
        long days = Long.parseLong(shown.group(1)), hours = Long.parseLong(shown.group(2));
        // the screen counts from when its answer came; the test's waits moved its clock on a little
        assertTrue(shown.group() + " for " + left + " s", Math.abs(days * 86400 + hours * 3600 + 1800 - left) < 3600);
    }

    /** A wish tapped on a wish book of the free screen raises the book's count of wishes. */
    @Test
    public void aWishOnTheFreeScreenRaisesItsCount() throws Exception {
        ProgramStart start = new ProgramStart();
        HomeScreen home = boysTab(start);
        tap(find(home.activity.getWindow().getDecorView(), "Free"));
        Activity free = start.follow(shadowOf(home.activity).getNextStartedActivity());
        // The whole text must be a count followed by the label, and group(1) is the count.
        Pattern wishes = Pattern.compile("(\\d+) 人已许愿");
        ProgramStart.until("the wish books", () -> find(free.getWindow().getDecorView(), wishes) != null);
        // The count is taken from the first matching view in depth-first order.
        int before = Integer.parseInt(find(free.getWindow().getDecorView(), wishes).group(1));
        tap(find(free.getWindow().getDecorView(), "许愿"));
        // The count must rise by exactly one: for example, 12 before means waiting for "13 人已许愿".
        waitFor(free, (before + 1) + " 人已许愿");
        // A view whose whole text is this second label must also be visible after the tap.
        assertTrue(shows(free.getWindow().getDecorView(), "已许愿"));
        start.screenshot(free);
    }

    /** "More" of a free group opens its topic list with all the group's books. */
    @Test
    public void moreOpensTheTopicListOfTheGroup() throws Exception {
        ProgramStart start = new ProgramStart();
        HomeScreen home = boysTab(start);
        tap(find(home.activity.getWindow().getDecorView(), "Free"));
        Activity free = start.follow(shadowOf(home.activity).getNextStartedActivity());
        waitFor(free, "Maps of Small Harbours");
        // The free screen must not yet show The Lantern Road, so seeing it on the topic screen
        // proves More lists more books.
        assertFalse(shows(free.getWindow().getDecorView(), "The Lantern Road"));
        tap(find(free.getWindow().getDecorView(), "More"));
        // More was tapped on the free screen, so that screen's shadow holds the started intent,
        // not the home activity's shadow.
        Activity topic = start.follow(shadowOf(free).getNextStartedActivity());
        waitFor(topic, "The Lantern Road");
        assertTrue(shows(topic.getWindow().getDecorView(), "Maps of Small Harbours"));
        start.screenshot(topic);
    }

    /** A channel's specials and free screens show that channel's groups; More lists all the books of its free group. */
    @Test
    public void channelScreensShowTheChannelsGroups() throws Exception {
        ProgramStart start = new ProgramStart();
        HomeScreen home = new HomeScreen(start.launch());
        // Tab 3 is the channel whose groups differ from tab 2's, which the assertFalse checks
        // below rely on.
        home.pager().setCurrentItem(3, false);
        ProgramStart.idle();
        ProgramStart.until("the Quiet mysteries channel", () -> home.page() != null && shows(home.page().getView(), "Specials"));
        // The page view is kept so the Free entry can be tapped on it again after Back from the
        // specials screen.
        View page = home.page().getView();
        tap(find(page, "Specials"));
        Activity specials = start.follow(shadowOf(home.activity).getNextStartedActivity());
        waitFor(specials, "Mystery deals");
        assertFalse(shows(specials.getWindow().getDecorView(), "Half price"));
        specials.onBackPressed();
        // The idle after Back lets the return to the home screen run before the next tap.
        ProgramStart.idle();

        tap(find(page, "Free"));
        Activity free = start.follow(shadowOf(home.activity).getNextStartedActivity());
        waitFor(free, "Mystery weekend");
        assertFalse(shows(free.getWindow().getDecorView(), "Free this week"));
        waitFor(free, "The Glass Orchard");
        assertFalse(shows(free.getWindow().getDecorView(), "The Clockmaker's Ledger"));
        tap(find(free.getWindow().getDecorView(), "More"));
        Activity topic = start.follow(shadowOf(free).getNextStartedActivity());
        waitFor(topic, "The Clockmaker's Ledger");
        assertTrue(shows(topic.getWindow().getDecorView(), "The Glass Orchard"));
        start.screenshot(topic);
    }

    /**
     * From a book's detail the signed-in user writes a comment (not an empty one); it is listed there, and a reply
     * written on its detail is dated now by the device's clock; the author's long press on it offers Delete.
     */
    @Test
    public void commentWrittenFromTheDetailIsListed() throws Exception {
        ProgramStart start = new ProgramStart();
        HomeScreen home = boysTab(start);
        tap(find(home.page().getView(), "Salt and Compass"));
        Activity detail = start.follow(shadowOf(home.activity).getNextStartedActivity());
        waitFor(detail, "Tobin Ash");
        // The user id 5151 differs from the 5252 used in the deletion test, so the two users'
        // comments stay apart.
        Activity write = start.follow(openWriteScreen(detail, "5151"));
        View send = write.findViewById(home.id("send_view"));
        EditText text = (EditText) write.findViewById(home.id("comment_edit"));
        // Text of spaces alone counts as empty, so the send view must stay disabled.
        text.setText("   ");
        assertFalse("an empty comment can't be sent", send.isEnabled());
        text.setText("The compass chapter is the best.");
        assertTrue(send.isEnabled());
        tap(send);
        // Sending finishes the write screen, and the detail is then expected to list the new
        // comment.
        ProgramStart.until("sent, the write screen is left", write::isFinishing);
        waitFor(detail, "The compass chapter is the best.");
        start.screenshot(detail);
        tap(find(detail.getWindow().getDecorView(), "The compass chapter is the best."));
        Activity comment = start.follow(shadowOf(detail).getNextStartedActivity());
        // The reply bar holds both its own edit_text and its comment_send view, which are looked
        // up inside it.
        View bar = comment.findViewById(home.id("reply_edit"));
        ProgramStart.until("the comment's detail", () -> shows(comment.getWindow().getDecorView(), "The compass chapter is the best."));
        ((EditText) bar.findViewById(home.id("edit_text"))).setText("Agreed, the map too.");
        tap(bar.findViewById(home.id("comment_send")));
        // A one-element array lets the lambda hand back the row it found, since locals captured by
        // a lambda must be effectively final.
        View[] reply = new View[1];
        ProgramStart.until("the reply listed", () -> (reply[0] = row(comment.getWindow().getDecorView(), "Agreed, the map too.")) != null);
        start.screenshot(comment);
        assertTrue("the reply is dated now", shows(reply[0], "just now"));
        find(comment.getWindow().getDecorView(), "The compass chapter is the best.").performLongClick();
        android.widget.ListAdapter items = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        // The long-press dialog is cast to the support AlertDialog, and Delete must be its last
        // list item.
        assertEquals("the author's long press offers Delete", comment.getString(R.string.delete), items.getItem(items.getCount() - 1).toString());
    }

    /**
     * The user's only comment on a book, listed ten seconds or so later as written just now (the program's clock is
     * the wall clock), deleted from the book's comment list, leaves the list saying it has none.
     */
    @Test
    public void deletingTheOnlyCommentLeavesTheListSayingSo() throws Exception {
        ProgramStart start = new ProgramStart();
        HomeScreen home = new HomeScreen(start.launch());
        home.pager().setCurrentItem(3, false);
        ProgramStart.until("the mysteries channel", () -> home.page() != null && shows(home.page().getView(), "The Lantern Road"));
        tap(find(home.page().getView(), "The Lantern Road"));
        Activity detail = start.follow(shadowOf(home.activity).getNextStartedActivity());
        waitFor(detail, "Mara Vell");
        // openWriteScreen signs in user 5252 and returns the write screen's intent, which follow
        // opens.
        Activity write = start.follow(openWriteScreen(detail, "5252"));
        ((EditText) write.findViewById(home.id("comment_edit"))).setText("Seven lanterns, not six.");
        tap(write.findViewById(home.id("send_view")));
        // The label "All 1 comments" is used as the sign that the single comment has been counted.
        waitFor(detail, "All 1 comments");
        for (int i = 0; i < 200; i++) { // the user reads the detail a while
            // 200 rounds of 50 ms make about ten seconds, and after them the row must still read
            // "just now".
            ProgramStart.idle();
            Thread.sleep(50);
        }
        tap(find(detail.getWindow().getDecorView(), "All 1 comments"));
        Activity comments = start.follow(shadowOf(detail).getNextStartedActivity());
        waitFor(comments, "Seven lanterns, not six.");
        assertTrue(shows(row(comments.getWindow().getDecorView(), "Seven lanterns, not six."), "just now"));
        tap(find(comments.getWindow().getDecorView(), "Delete"));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(comments, comments.getString(R.string.book_comment_empty));
        start.screenshot(comments);
    }

    /** The categories show two tiles a row, each with its own picture (a colour each) from the content server. */
    @Test
    public void categoryTilesShareRowsAndShowTheirOwnPictures() throws Exception {
        ProgramStart start = new ProgramStart();
        Activity categories = categories(start);
        ViewGroup list = (ViewGroup) categories.findViewById(android.R.id.list);
        Set<Integer> colours = new HashSet<>();
        for (int row = 0; row < list.getChildCount(); row++) {
            View one = list.getChildAt(row).findViewById(R.id.subitem_one), two = list.getChildAt(row).findViewById(R.id.subitem_two);
            // Two tiles share a row if the first is wider than two fifths of the list and the
            // second starts at or right of the first's right edge. For example, in a 400 px list
            // the first tile must be wider than 160 px.
            assertTrue("two tiles share row " + row, one.getWidth() > list.getWidth() * 2 / 5 && two.getLeft() >= one.getRight());
            for (View tile : new View[]{one, two}) {
                ImageView picture = (ImageView) tile.findViewById(R.id.image);
                ProgramStart.until("the tile's picture", () -> picture.getDrawable() instanceof BitmapDrawable);
                // Each picture's top-left pixel stands for its colour.
                colours.add(((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(0, 0));
            }
        }
        start.screenshot(categories);
        // Two rows of two tiles make four tiles, so four distinct colours means every tile has its
        // own picture.
        assertEquals("a colour per category", 4, colours.size());
    }

    /** A category without books says so under its filter. */
    @Test
    public void aCategoryWithoutBooksSaysSo() throws Exception {
        ProgramStart start = new ProgramStart();
        Activity categories = categories(start);
        // The second tile of row 1 is the category whose list must stay empty.
        tap(((ViewGroup) categories.findViewById(android.R.id.list)).getChildAt(1).findViewById(R.id.subitem_two));
        Activity category = start.follow(shadowOf(categories).getNextStartedActivity());
        waitFor(category, category.getString(R.string.no_book));
        start.screenshot(category);
    }

    /** In a category, the filter's Free, Paid, Best sellers and a sub-category narrow and order its books as the server holds them. */
    @Test
    public void categoryFilterNarrowsAndSortsTheBooks() throws Exception {
        ProgramStart start = new ProgramStart();
        Activity categories = categories(start);
        // The first tile of row 1 opens the travel category used for the filter steps.
        ProgramStart.touch(((ViewGroup) categories.findViewById(android.R.id.list)).getChildAt(1).findViewById(R.id.subitem_one));
        Activity travel = start.follow(shadowOf(categories).getNextStartedActivity());
        String harbours = "Maps of Small Harbours", canal = "The Long Canal", tide = "The Tide Clock";
        // Each step is a filter label followed by the titles expected in order. A null label means
        // the unfiltered list. Best sellers expects tide before canal, which reverses the Paid
        // order.
        String[][] steps = {{null, harbours, canal, tide}, {"Free", harbours}, {"Paid", canal, tide}, {"Best sellers", tide, canal},
                {"Canals", canal}};
        for (String[] step : steps) {
            if (step[0] != null) {
                ProgramStart.touch(find(travel.findViewById(android.R.id.list), step[0]));
            }
            // subList(1, …) drops the label and keeps only the expected titles.
            java.util.List<String> books = java.util.Arrays.asList(step).subList(1, step.length);
            // equals compares order as well as membership, so a wrong sort fails even with the
            // right books.
            ProgramStart.until(step[0] + ": " + books, () -> titles(travel).equals(books));
        }
        start.screenshot(travel);
    }

    /** A book of a running full-cut offer shows the offer on its detail; a tap on it opens the offer's books. */
    @Test
    public void aBookOfAFullCutOfferShowsTheOffer() throws Exception {
        ProgramStart start = new ProgramStart();
        HomeScreen home = boysTab(start);
        tap(find(home.page().getView(), "Salt and Compass"));
        Activity detail = start.follow(shadowOf(home.activity).getNextStartedActivity());
        waitFor(detail, "Spend 30, save 5");
        start.screenshot(detail);
        // The full-cut layout is tapped directly rather than through tap().
        ProgramStart.touch(detail.findViewById(R.id.book_detail_fullcut_layout));
        Activity offer = start.follow(shadowOf(detail).getNextStartedActivity());
        waitFor(offer, "The Clockmaker's Ledger");
    }

    /** A chart group's cover, from the content server, spans its row. */
    @Test
    public void chartGroupCoverSpansItsRow() throws Exception {
        ProgramStart start = new ProgramStart();
        HomeScreen home = boysTab(start);
        tap(find(home.activity.getWindow().getDecorView(), "Charts"));
        Activity charts = start.follow(shadowOf(home.activity).getNextStartedActivity());
        waitForRows(charts);
        ViewGroup list = (ViewGroup) charts.findViewById(android.R.id.list);
        ImageView cover = (ImageView) list.getChildAt(0).findViewById(R.id.cover_image);
        ProgramStart.until("the cover", () -> cover.getDrawable() instanceof BitmapDrawable);
        start.screenshot(charts);
        // For example, a 1000 px list needs a cover wider than 900 px.
        assertTrue(cover.getWidth() + " of " + list.getWidth(), cover.getWidth() > list.getWidth() * 9 / 10);
    }

    /** The categories screen opened from the store's entry, with its four categories in two rows. */
    private static Activity categories(ProgramStart start) throws InterruptedException {
        HomeScreen home = boysTab(start);
        tap(find(home.activity.getWindow().getDecorView(), "Categories"));
        Activity categories = start.follow(shadowOf(home.activity).getNextStartedActivity());
        ViewGroup list = (ViewGroup) categories.findViewById(android.R.id.list);
        // A width above zero on row 1 means both rows are laid out, which the tile-size checks
        // rely on.
        ProgramStart.until("two rows of categories", () -> list.getChildCount() == 2 && list.getChildAt(1).getWidth() > 0);
        return categories;
    }

    /** The signed-in user taps "Write a comment" on the book's detail; the write screen it starts. */
    private static Intent openWriteScreen(Activity detail, String uid) {
        // An account of type "com.meizu.account", named by the uid, is added to the shadowed
        // AccountManager. flymeAuthenticate must then accept "token-" plus the same uid. The
        // detail activity must be a BaseActivity for the cast to work.
        shadowOf(AccountManager.get(detail)).addAccount(new Account(uid, "com.meizu.account"));
        assertTrue(((BaseActivity) detail).getAuthorityManager().flymeAuthenticate("token-" + uid, true));
        tap(find(detail.getWindow().getDecorView(), "Write a comment"));
        // The intent is returned, not followed, so each caller opens the write screen itself.
        return shadowOf(detail).getNextStartedActivity();
    }

    private static HomeScreen boysTab(ProgramStart start) throws InterruptedException {
        HomeScreen home = new HomeScreen(start.launch());
        // Tab 2 is the store page that the entry, banner, comment and full-cut tests start from.
        home.pager().setCurrentItem(2, false);
        ProgramStart.idle();
        // Position 2 must have built its page, and that page must show the Specials entry, before
        // the helper returns.
        ProgramStart.until("the Specials channel", () -> home.page() != null && shows(home.page().getView(), "Specials"));
        return home;
    }

    private static JsonObject dataSet() throws Exception {
        // The data file is read from beside the EbookServer class as UTF-8, and try-with-resources
        // closes the reader. A missing resource makes getResourceAsStream return null, which fails
        // here.
        try (InputStreamReader in = new InputStreamReader(EbookServer.class.getResourceAsStream("ebook_data.json"), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }

    private static Fragment shown(Activity activity) {
        int container = activity.getResources().getIdentifier("container", "id", activity.getPackageName());
        // This uses the same container lookup by name as ActionScreensTest.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(container);
    }

    /** Waits for the screen to show the text (its loads answer on the main thread). */
    private static void waitFor(Activity screen, String text) throws InterruptedException {
        // Only a visible TextView whose whole text equals the given text counts.
        ProgramStart.until(text + " shown", () -> shows(screen.getWindow().getDecorView(), text));
    }

    /** Waits for the screen's list to show the rows of the server's answer. */
    private static void waitForRows(Activity screen) throws InterruptedException {
        ViewGroup list = (ViewGroup) screen.findViewById(android.R.id.list);
        ProgramStart.until("the list's rows", () -> list.getChildCount() > 0);
        // The assertion repeats the wait's condition so that a failure message names the fragment.
        assertTrue(shown(screen) + " has rows", list.getChildCount() > 0);
    }

    /** The titles of the book rows that the screen's list shows, top down. */
    private static java.util.List<String> titles(Activity screen) {
        ViewGroup list = (ViewGroup) screen.findViewById(android.R.id.list);
        java.util.List<String> titles = new java.util.ArrayList<>();
        // Only the rows currently laid out as children are read. Rows without an R.id.title view
        // are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** The row of a list on screen that shows this text. */
    private static View row(View view, String text) {
        // Inside an AdapterView or RecyclerView, the list's direct child that contains the text is
        // returned, not the TextView itself.
        if (view instanceof android.widget.AdapterView || view instanceof android.support.v7.widget.RecyclerView) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return ((ViewGroup) view).getChildAt(i);
                }
            }
        }
        // If no child of a list matched, or the view is not a list, the search goes depth-first
        // through the children. It returns the first row found, or null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = row(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        return find(view, text) != null;
    }


    /** A tap on the view lands on it or on the nearest clickable view around it, as a finger's would. */
    private static void tap(View view) {
        assertNotNull(view);
        // The loop climbs until it finds a clickable view or the parent is no longer a View. If
        // nothing on the way is clickable, the topmost view gets the click.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        // The idle lets the click's work run before the caller goes on.
        ProgramStart.idle();
    }

    private static Matcher find(View view, Pattern pattern) {
        // An INVISIBLE or GONE view ends the search of its whole subtree, so text under a hidden
        // parent is never found.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView) {
            Matcher matcher = pattern.matcher(((TextView) view).getText());
            // matches() needs the whole text to fit the pattern, not just part of it.
            return matcher.matches() ? matcher : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Matcher found = find(((ViewGroup) view).getChildAt(i), pattern);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        // A null view is accepted, so callers may pass a page view that is not there yet.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares the characters of the TextView's CharSequence, so only an exact
        // full-text match returns the view. The first match in depth-first order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
