/*
 * Sends each action-named intent and each flyme link through ProgramStart.follow, then looks at
 * which fragment sits in the resulting activity's "container" view. actions() maps each action to
 * the extras bundle its intent carries, built by extras() from key/value pairs, with null meaning
 * no extras. links() maps each URI to the simple class name of the fragment it must show. The
 * action test only needs some fragment there, while the link test needs the named one. Both
 * collect every failure before asserting, so one run reports them all, in the LinkedHashMaps'
 * insertion order.
 */
package com.meizu.media.ebook.start;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.fragment.ChartGroupFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Every screen the manifest registers by action opens its screen, given the extras its senders
 * put in (books, authors and lists of the content server's data set); so does each flyme:// link
 * the manifest registers (pages and H5 entries of other apps).
 */
@RunWith(ProgramStart.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActionScreensTest {
    /**
     * Most actions are P plus a suffix: P + "charts" gives "com.meizu.media.ebook.charts". The
     * collected-booklist and "book_updated" entries are written out whole because they do not
     * start with this prefix.
     */
    private static final String P = "com.meizu.media.ebook.";

    /**
     * Keys must be unique: a second put with the same action would replace the first bundle, and
     * that action would be followed only once.
     */
    private static Map<String, Bundle> actions() {
        Map<String, Bundle> a = new LinkedHashMap<>();
        a.put(P + "categories", extras("channel", 1));
        // The charts bundle is finished by hand because its "params" value is a list of integers.
        // extras() stores any ArrayList as a parcelable list, so it cannot make this one.
        Bundle charts = extras("channel", 1);
        charts.putIntegerArrayList("params", new ArrayList<>(Arrays.asList(1, 2)));
        a.put(P + "charts", charts);
        a.put(P + "search", null);
        a.put(P + "frees", extras("channel", 1));
        a.put(P + "specials", extras("channel", 1));
        // Ids given as long literals such as 1001L reach extras()'s putLong branch. A plain 1001
        // would be stored with putInt instead, and a getLong for that key would not find a long.
        a.put(P + "bookdetail", extras("book_detail.id", 1001L, "book_detail.name", "The Lantern Road"));
        a.put(P + "authordetail", extras("author_detail_author_id", 1L, "author_detail_author_name", "Mara Vell"));
        a.put(P + "categorydetail", extras("category_id", 1, "category_name", "Fiction"));
        a.put(P + "bookcommentsfragment", extras("book_id", 1001L, "book_name", "The Lantern Road"));
        a.put(P + "writecommentfragment", extras("book_id", 1001L, "book_name", "The Lantern Road"));
        a.put(P + "usermessagefragment", null);
        a.put(P + "commentdetailfragment", extras("book_id", 1001L, "comment_id", 1L));
        // chart_list holds two Chart objects and goes through extras()'s putParcelableArrayList
        // branch. The test loop relies on these two charts to keep the "empty" view hidden.
        a.put(P + "chartgroup", extras("chart_group_id", 1L, "chart_group_name", "Charts", "chart_list",
                new ArrayList<Parcelable>(Arrays.asList(new ChartGroupFragment.Chart(1, "Bestsellers"), new ChartGroupFragment.Chart(2, "New")))));
        a.put(P + "booklist", extras("book_list.id", 1L, "book_list.name", "Rainy weekend",
                "argument_context_param", new ContextParam(ContextParam.EntryType.BOOK_STORE, 0)));
        a.put(P + "usercenter", null);
        a.put(P + "userfavorite", extras("action_bar_title", "Favorites"));
        a.put(P + "userpurchased", extras("action_bar_title", "Purchased"));
        a.put(P + "setting", null);
        a.put(P + "localimport", null);
        a.put(P + "notificationsetting", null);
        a.put(P + "subjecthistory", null);
        a.put(P + "frees.books", extras("topic_id", 1L, "topic_tile", "Free this week"));
        a.put(P + "special.books", extras("topic_id", 1L, "topic_tile", "On offer"));
        a.put(P + "autodecuctbooklist", null);
        a.put(P + "autobuy.cancel", extras("book_id", 1001L, "book_name", "The Lantern Road"));
        a.put(P + "usercoupon", extras("action_bar_title", "Coupons"));
        a.put("com.meizi.media.ebook.user_collected_booklist", null);
        a.put(P + "userchoice", null);
        a.put(P + "add_report", extras("bookId", 1001L, "bookTitle", "The Lantern Road"));
        a.put(P + "discount", extras("full_cut.id", 1L, "full_cut.name", "Full cut"));
        a.put(P + "buy_succeed", null);
        // the push notification of updated shelf books opens the home screen
        a.put("book_updated", extras("updated_books", new HashSet<>(Arrays.asList(1001L))));
        return a;
    }

    @Test
    public void eachRegisteredActionOpensItsScreen() throws Exception {
        // One ProgramStart follows every action in turn.
        ProgramStart start = new ProgramStart();
        List<String> without = new ArrayList<>();
        for (Map.Entry<String, Bundle> action : actions().entrySet()) {
            // The intent names only the action and no component, so the screen that opens is the
            // one whose filter declares this action.
            Intent intent = new Intent(action.getKey());
            if (action.getValue() != null) {
                intent.putExtras(action.getValue());
            }
            Activity screen = start.follow(intent);
            // The container id is looked up by name at run time rather than through R.
            int container = screen.getResources().getIdentifier("container", "id", screen.getPackageName());
            // Every screen is cast to FragmentActivity, so this test expects each action to open a
            // support-fragment activity.
            Fragment shown = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(container);
            ProgramStart.say(action.getKey() + " -> " + (shown == null ? "nothing" : shown.getClass().getSimpleName()));
            // Screenless actions are collected rather than asserted one by one, so a single run
            // names every failing action.
            if (shown == null) {
                without.add(action.getKey());
            }
            // Only the key ending in "chartgroup" gets this check. isShown is false if the "empty"
            // view or any of its ancestors is hidden.
            if (action.getKey().endsWith("chartgroup")) { // two charts: their pager, not the "no charts" text
                assertFalse(screen.findViewById(screen.getResources().getIdentifier("empty", "id", screen.getPackageName())).isShown());
            }
        }
        // A failure message reads, for example, "no screen for [com.meizu.media.ebook.search]".
        assertTrue("no screen for " + without, without.isEmpty());
    }

    /**
     * Each link appends a path and query to F. The three flyme_3dtouch entries are written out
     * whole because they use another scheme.
     */
    private static final String F = "flyme://com.meizu.media.ebook";

    /**
     * Queries are percent-escaped. Decoded, %20 is a space and %23 is '#', so
     * "background_color=%23556677" carries "#556677" and "name=Spend%2030" carries "Spend 30".
     * Values are compared with getSimpleName, so only the class name counts, not its package.
     */
    private static Map<String, String> links() {
        Map<String, String> l = new LinkedHashMap<>();
        l.put(F + "/book_detail?id=1001&name=The%20Lantern%20Road", "BookDetailFragment");
        l.put(F + "/booklist_detail?id=1&name=Rainy%20weekend&background_color=%23556677", "BooklistFragment");
        l.put(F + "/search?keyword=lantern", "SearchHotWordAndHistoryFragment"); // the keyword becomes the field's hint
        l.put(F + "/specials?channel=1", "SpecialPriceFragment");
        l.put(F + "/frees?channel=1", "FreeLimitFragment");
        l.put(F + "/charts_group?id=1&name=Bestsellers&background_color=%23444444", "ChartGroupFragment");
        l.put(F + "/category_detail?id=11&name=Mystery&image=none&background_color=%233f6e8c", "CategoryDetailFragment");
        l.put(F + "/bookstore", "MainFragment");
        l.put(F + "/subject_history", "SubjectHistoryFragment");
        l.put(F + "/user_book_coins", "UserCenterFragment");
        l.put(F + "/discount?id=1&name=Spend%2030&background_color=%23cc6633", "FullCutBookListFragment");
        // The /direct/ paths expect the same fragments as their plain counterparts above.
        l.put(F + "/direct/book_detail?id=1001&name=The%20Lantern%20Road", "BookDetailFragment");
        l.put(F + "/direct/subject_history", "SubjectHistoryFragment");
        l.put("flyme_3dtouch://com.meizu.media.ebook/free_limit", "FreeLimitFragment");
        l.put("flyme_3dtouch://com.meizu.media.ebook/special_price", "SpecialPriceFragment");
        l.put("flyme_3dtouch://com.meizu.media.ebook/search", "SearchHotWordAndHistoryFragment");
        return l;
    }

    @Test
    public void eachRegisteredLinkOpensItsScreen() throws Exception {
        ProgramStart start = new ProgramStart();
        List<String> wrong = new ArrayList<>();
        for (Map.Entry<String, String> link : links().entrySet()) {
            Activity screen = start.follow(new Intent(Intent.ACTION_VIEW, Uri.parse(link.getKey())));
            int container = screen.getResources().getIdentifier("container", "id", screen.getPackageName());
            Fragment shown = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(container);
            // A missing fragment becomes "nothing", so it shows up in the failure list as "uri ->
            // nothing".
            String name = shown == null ? "nothing" : shown.getClass().getSimpleName();
            ProgramStart.say(link.getKey() + " -> " + name);
            // The comparison needs exactly the named fragment; a different fragment counts as
            // wrong.
            if (!name.equals(link.getValue())) {
                wrong.add(link.getKey() + " -> " + name);
            }
        }
        assertTrue("wrong screens: " + wrong, wrong.isEmpty());
    }

    /**
     * The arguments alternate key, value, key, value, and each key is cast to String. An odd count
     * makes pairs[i + 1] run past the array. A value matching no branch is cast to String: a null
     * value is stored as a null string, and any other type throws ClassCastException.
     */
    private static Bundle extras(Object... pairs) {
        Bundle b = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v instanceof Long) {
                b.putLong((String) pairs[i], (Long) v);
            } else if (v instanceof ArrayList) {
                b.putParcelableArrayList((String) pairs[i], (ArrayList<Parcelable>) v);
            } else if (v instanceof HashSet) {
                b.putSerializable((String) pairs[i], (HashSet<?>) v);
            } else if (v instanceof Parcelable) {
                b.putParcelable((String) pairs[i], (Parcelable) v);
            } else if (v instanceof Integer) {
                b.putInt((String) pairs[i], (Integer) v);
            } else {
                b.putString((String) pairs[i], (String) v);
            }
        }
        return b;
    }
}
