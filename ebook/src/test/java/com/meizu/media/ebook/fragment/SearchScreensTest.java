/*
 * Drives SearchActivity as a user would: type into the search field, settle, tap the search text
 * view, then check which fragment the container shows and which texts the window holds.
 * Screens.shown reads the fragment in the container, so the tests see the switch from the hot-word
 * fragment to the result fragment. The last test counts the result fragments created after
 * opening, to check that the preset word is searched only once.
 */
package com.meizu.media.ebook.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;

import com.meizu.media.ebook.R;
import com.meizu.media.ebook.activity.SearchActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The search screen offers the server's hot words, then lists the books the server finds for a keyword. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class SearchScreensTest {
    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    @Test
    public void hotWordsThenTheBooksFoundForTheKeyword() throws Exception {
        Activity search = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        String texts = Screens.texts(search);
        // Right after opening, the container holds the hot-word fragment and the server's hot word
        // lantern is shown.
        assertTrue(texts, Screens.shown(search) instanceof SearchHotWordAndHistoryFragment && texts.contains("[lantern]"));

        ((EditText) search.findViewById(R.id.mc_search_edit)).setText("compass");
        // Settling between typing and tapping lets the screen handle the text change first.
        Screens.settle();
        search.findViewById(R.id.mc_search_textView).performClick();
        Screens.settle();
        texts = Screens.texts(search);
        // The fragment is put into the message, so a failure shows which fragment the container
        // was left holding.
        assertTrue(Screens.shown(search) + texts, Screens.shown(search) instanceof SearchContentFragment && texts.contains("[Salt and Compass]"));
    }

    @Test
    public void aKeywordWithoutResultsShowsTheNoResultPrompt() throws Exception {
        Activity search = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        ((EditText) search.findViewById(R.id.mc_search_edit)).setText("volcano");
        Screens.settle();
        search.findViewById(R.id.mc_search_textView).performClick();
        // The no-result prompt may only arrive after a worker's load, so assertShows waits for it
        // instead of reading the texts once.
        Screens.assertShows(search, "Nothing found");
        assertTrue(Screens.shown(search) instanceof SearchContentFragment);
    }

    /** Search tapped with the field empty searches the preset word shown as its hint, once. */
    @Test
    public void thePresetWordIsSearchedOnce() throws Exception {
        Activity search = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra(SearchActivity.SEARCH_WORDS, "compass"));
        // Collects each SearchContentFragment created after the callbacks are registered, which
        // happens after the screen is already open.
        List<Fragment> searches = new ArrayList<>();
        ((FragmentActivity) search).getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
                        if (f instanceof SearchContentFragment) {
                            searches.add(f);
                        }
                    }
                }, false);
        // The field is left empty, so the tap searches the preset word.
        search.findViewById(R.id.mc_search_textView).performClick();
        Screens.assertShows(search, "Salt and Compass");
        // Exactly one result fragment shows that the search was not started twice.
        assertEquals(1, searches.size());
    }
}
