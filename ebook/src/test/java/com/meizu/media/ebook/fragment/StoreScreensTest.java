/*
 * Opens each store screen by its intent action, with the extras its senders put, and waits with
 * assertShows until every expected text from the content server is on screen. Two tests go through
 * a list screen first: they click the first row, take the intent that the click started and open
 * it as the next screen. Some tests also check which fragment the container holds.
 */
package com.meizu.media.ebook.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.meizu.media.ebook.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store screens opened by their actions show what the content server computes for them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class StoreScreensTest {
    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    private static final String P = "com.meizu.media.ebook.";

    @Test
    public void bookDetailShowsTheBookItsCatalogAndRelatedBooks() throws Exception {
        Activity screen = Screens.open(new Intent(P + "bookdetail")
                .putExtra("book_detail.id", 1001L).putExtra("book_detail.name", "The Lantern Road"));
        assertTrue(Screens.shown(screen) instanceof BookDetailFragment);
        // assertShows checks the texts one after another, but they all share a single budget of
        // 750 rounds.
        Screens.assertShows(screen, "The Lantern Road", "Mara Vell", "Mystery", "Related books", "The Clockmaker's Ledger");
    }

    @Test
    public void authorDetailListsTheAuthorsBooks() throws Exception {
        Activity screen = Screens.open(new Intent(P + "authordetail")
                .putExtra("author_detail_author_id", 2L).putExtra("author_detail_author_name", "Tobin Ash"));
        Screens.assertShows(screen, "Salt and Compass", "Maps of Small Harbours");
    }

    @Test
    public void categoryTappedInTheCategoriesListsItsBooks() throws Exception {
        Activity categories = Screens.open(new Intent(P + "categories").putExtra("channel", 1));
        // The list is the RecyclerView with id android.R.id.list. getChildAt(0) is the first row
        // laid out, and it would be null if the list had not loaded its rows during open.
        RecyclerView list = categories.findViewById(android.R.id.list);
        list.getChildAt(0).findViewById(R.id.subitem_one).performClick();
        // The click's intent is recorded rather than launched, so it is opened here.
        Activity category = Screens.open(shadowOf(categories).getNextStartedActivity());
        assertTrue(Screens.shown(category) instanceof CategoryDetailFragment);
        Screens.assertShows(category, "The Lantern Road", "The Clockmaker's Ledger");
    }

    @Test
    public void chartGroupOpenedFromTheChartsListsTheBooksOfItsCharts() throws Exception {
        // params is an integer list extra, here holding only 1.
        Activity charts = Screens.open(new Intent(P + "charts").putExtra("channel", 1)
                .putIntegerArrayListExtra("params", new ArrayList<>(Arrays.asList(1))));
        RecyclerView list = charts.findViewById(android.R.id.list);
        // Here the whole first row is clicked, not a view inside it.
        list.getChildAt(0).performClick();
        Activity group = Screens.open(shadowOf(charts).getNextStartedActivity());
        assertTrue(Screens.shown(group) instanceof ChartGroupFragment);
        Screens.assertShows(group, "The Clockmaker's Ledger", "The Lantern Road");
    }

    @Test
    public void booklistShowsItsBooks() throws Exception {
        Activity screen = Screens.open(new Intent(P + "booklist")
                .putExtra("book_list.id", 1L).putExtra("book_list.name", "Rainy weekend"));
        Screens.assertShows(screen, "The Lantern Road", "The Clockmaker's Ledger");
    }

    @Test
    public void pastTopicsListTheBooklists() throws Exception {
        Activity screen = Screens.open(new Intent(P + "subjecthistory"));
        Screens.assertShows(screen, "Slow stories for slow days.");
    }

    @Test
    public void limitedFreeListsItsGroupsWithTheirBooks() throws Exception {
        Activity screen = Screens.open(new Intent(P + "frees").putExtra("channel", 1));
        // Both the group title and a book inside the group must be shown.
        Screens.assertShows(screen, "Free this week", "Maps of Small Harbours");
    }

    @Test
    public void specialPriceTopicListsItsBooks() throws Exception {
        Activity screen = Screens.open(new Intent(P + "special.books").putExtra("topic_id", 1L).putExtra("topic_tile", "Half price"));
        Screens.assertShows(screen, "The Clockmaker's Ledger");
    }

    @Test
    public void fullCutListsTheBooksOfTheOffer() throws Exception {
        Activity screen = Screens.open(new Intent(P + "discount").putExtra("full_cut.id", 1L).putExtra("full_cut.name", "Spend 30, save 5"));
        Screens.assertShows(screen, "The Lantern Road", "Salt and Compass");
    }
}
