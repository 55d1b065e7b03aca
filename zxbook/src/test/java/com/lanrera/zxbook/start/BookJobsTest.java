/*
 * Drives the book screens end to end under Robolectric with native graphics, against the ZxServer
 * stub started once for the class. Each test launches the program through ProgramStart and follows
 * started intents into new activities with follow. Views are found by resource name and by shown
 * text through the static helpers texts, find, tap, shown and scrollTo. Checks on content that
 * arrives later are passed to ProgramStart.until as conditions. After each test, leave closes
 * every screen and deletes the current user id's shelf records. Some tests change the stub's
 * window list or process-wide preferences and restore them in finally.
 */
package com.lanrera.zxbook.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.zxserver.ZxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The book screens' jobs from the program's start, the user's way: the 精选 and 免费 tabs' modules, the
 * store's rank entries, the category filter, a page list, the read task's list, search suggestions, the shelf's menu,
 * multi-choice and folder dialogs, and the recommend window with its floating entry.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookJobsTest {
    @BeforeClass
    public static void contentServer() {
        // Later tests call start again to obtain the server whose store they edit.
        ZxServer.start();
    }

    /** Leaves the shelf as the next test's start expects it, empty (the shelf's manager is process-wide). */
    @After
    public void leave() throws Exception {
        // The screens are closed before the shelf records are removed.
        ProgramStart.closeAll();
        // The shelf work runs off the test thread. get() blocks until it returns and rethrows any
        // failure as an ExecutionException, so the next test never begins with the old records.
        java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> {
            long uid = UserManager.getInstance().getUserId();
            // Every record of the current user id is fetched and then deleted for that same id.
            BookShelfManager.getInstance().deleteRecords(BookShelfManager.getInstance().getRecords(uid), uid);
            return true;
        }).get();
    }

    private static Intent link(String path) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("lanrera://com.lanrera.zxbook/" + path));
    }

    private static int id(Activity activity, String name) {
        // getIdentifier returns 0 when the package has no id of that name, so a misspelt name
        // finds no view rather than throwing.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /** The texts the user sees under view (shown views only, empty texts left out), in layout order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden or gone view ends the walk at that branch, so no text inside it is collected,
        // even from children marked visible themselves.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Buttons and edit fields are collected too, since they are TextViews. length() > 0 drops
        // empty ones.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // The parent's own text comes before its children's, visited in index order. For example,
        // a row holding a title and then a count yields [title, count].
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Depth-first search for the first shown TextView whose whole text equals text. A partial
     * match never counts, and hidden branches are skipped as in texts.
     */
    private static TextView find(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the shown text: the first view from it up that takes taps. */
    private static void tap(View root, String text) {
        // The assertion fails the test with the missing text's name when nothing shown carries it.
        View view = find(root, text);
        assertNotNull("no " + text + " on screen", view);
        // Climbs from the text's view to the nearest clickable ancestor, so a label inside a
        // clickable row taps the row. At the root the loop stops, and a view that takes no tap
        // makes performClick's assertion fail.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        assertTrue(view.performClick());
        ProgramStart.idle();
    }

    private static View window(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The shown fragment of this class (or a subclass) under the activity, child fragments too. */
    private static Fragment shown(List<Fragment> fragments, String name) {
        // Only fragments that are added and not hidden count.
        for (Fragment fragment : fragments) {
            if (fragment.isAdded() && !fragment.isHidden()) {
                // The class chain is walked up, so a subclass of the named class also matches.
                // Classes are compared by simple name only.
                for (Class<?> type = fragment.getClass(); type != null; type = type.getSuperclass()) {
                    if (type.getSimpleName().equals(name)) {
                        return fragment;
                    }
                }
                // A shown fragment that does not match has its children searched before its
                // siblings, so the first match in depth-first order wins. A matching parent is
                // returned before any child.
                Fragment child = shown(fragment.getChildFragmentManager().getFragments(), name);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    /** The list of the tab's page once shown: scrolled down, as a finger would, until the view of this id is on screen. */
    private static View scrollTo(Activity main, String tab, String viewId) throws Exception {
        // The tab's fragment is looked up again on the next statement and would be null before it
        // is shown, hence this wait first.
        ProgramStart.until(window(main), () -> shown(((FragmentActivity) main).getSupportFragmentManager().getFragments(), tab) != null);
        // The list is the tab fragment's own recycler_view, so a same-named list in another tab is
        // never picked.
        android.support.v7.widget.RecyclerView list = shown(((FragmentActivity) main).getSupportFragmentManager().getFragments(), tab)
                .getView().findViewById(id(main, "recycler_view"));
        // Scrolling an empty list would move nothing, so the wait is for its first items.
        ProgramStart.until(window(main), () -> list.getChildCount() > 0);
        // At most 200 steps of 200 pixels, up to 40,000 pixels in all, stopping once a view of
        // this id is attached. findViewById sees only bound items, which is why the list is
        // scrolled rather than searched.
        for (int i = 0; i < 200 && list.findViewById(id(main, viewId)) == null; i++) {
            list.scrollBy(0, 200);
            ProgramStart.idle();
        }
        assertNotNull("no " + viewId + " in the list", list.findViewById(id(main, viewId)));
        return list;
    }

    @Test
    public void theFeaturedTabDrawsEachModuleAsItsTypeSaysAndItsBannerOpensItsBook() throws Exception {
        ProgramStart start = new ProgramStart();
        Activity main = start.launch();
        // The view named item2 is tapped to bring up the tab that holds HomePageChildFragment.
        main.findViewById(id(main, "item2")).performClick();
        ProgramStart.idle();
        // the hot rank list: its first three books in one block, each with its place and readers
        View list = scrollTo(main, "HomePageChildFragment", "tv_popularity_list");
        // containsAll ignores order, so this checks that the texts are present, not their place in
        // the layout.
        ProgramStart.until(window(main), () -> texts(list).containsAll(Arrays.asList("热读榜", "1", "南巷小馆", "87000人在读", "2", "青梅听雨")));
        // the banner shows its image, and opens its book
        android.widget.ImageView banner = list.findViewById(id(main, "iv_banner"));
        // The wait ends only when the drawable is a BitmapDrawable, so the screenshot and the
        // click that follow use the loaded banner.
        ProgramStart.until(window(main), () -> banner.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        start.screenshot(main);
        banner.performClick();
        // The condition concerns the started-intent queue, not a screen's content, so null is
        // passed as the window. peek leaves the intent in place for the next line.
        ProgramStart.until(null, () -> shadowOf(main).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent from the shadow's queue, so a later peek sees
        // only newer starts.
        Activity detail = start.follow(shadowOf(main).getNextStartedActivity());
        assertEquals("BookDetailActivity", detail.getClass().getSimpleName());
        ProgramStart.until(window(detail), () -> texts(window(detail)).contains("长夜灯塔"));
    }

    @Test
    public void aFeaturedBooksDownloadButtonDownloadsItThenOffersToReadIt() throws Exception {
        ProgramStart start = new ProgramStart();
        Activity main = start.launch();
        main.findViewById(id(main, "item2")).performClick();
        ProgramStart.idle();
        View list = scrollTo(main, "HomePageChildFragment", "download_button");
        TextView button = list.findViewById(id(main, "download_button"));
        // The button reads 下载 before the click.
        assertEquals("下载", button.getText().toString());
        button.performClick();
        // The button is looked up again on each check rather than reusing the earlier reference,
        // since the list may rebind the item after the download.
        ProgramStart.until(window(main), () -> "阅读".equals(((TextView) list.findViewById(id(main, "download_button"))).getText().toString()));
        start.screenshot(main);
    }

    @Test
    public void theFreeTabShowsEachModuleUnderItsTitleTheLimitedOneCountingDown() throws Exception {
        ProgramStart start = new ProgramStart();
        Activity main = start.launch();
        main.findViewById(id(main, "item3")).performClick();
        // The free tab's modules live in a shown ColumnBookModel fragment, whose view is taken
        // once it appears.
        ProgramStart.until(window(main), () -> shown(((FragmentActivity) main).getSupportFragmentManager().getFragments(), "ColumnBookModel") != null);
        View free = shown(((FragmentActivity) main).getSupportFragmentManager().getFragments(), "ColumnBookModel").getView();
        ProgramStart.until(window(main), () -> texts(free).containsAll(Arrays.asList("永久免费", "南巷小馆", "限时免费", "青梅听雨")));
        List<String> rows = texts(free);
        // indexOf follows the texts order. Each module's title must precede its book, and the 永久免费
        // module must precede the 限时免费 one.
        assertTrue(rows.indexOf("永久免费") < rows.indexOf("南巷小馆"));
        assertTrue(rows.indexOf("南巷小馆") < rows.indexOf("限时免费"));
        assertTrue(rows.indexOf("限时免费") < rows.indexOf("青梅听雨"));
        // the limited offer ends three days after the start of today
        TextView countdown = free.findViewById(id(main, "banner_timer"));
        // The pattern wants two whole days and an hh:mm:ss remainder. The assertion message is the
        // countdown's own text, so a failure shows what was displayed.
        assertTrue(countdown.getText().toString(), countdown.getText().toString().matches("剩余2天\\d\\d:\\d\\d:\\d\\d"));
        String before = countdown.getText().toString();
        // A change of text shows the countdown ticks rather than holding a fixed value.
        ProgramStart.until(window(main), () -> !countdown.getText().toString().equals(before));
        start.screenshot(main);

        tap(free, "南巷小馆");
        ProgramStart.until(null, () -> shadowOf(main).peekNextStartedActivity() != null);
        Activity detail = start.follow(shadowOf(main).getNextStartedActivity());
        assertEquals("BookDetailActivity", detail.getClass().getSimpleName());
        ProgramStart.until(window(detail), () -> texts(window(detail)).contains("许知味"));
    }

    /**
     * The limited-free banner turns its two books' pages by itself; by its fifth turn its pager has taken each page
     * off and put it back, and the page it shows still counts down.
     */
    @Test
    public void theLimitedFreeCountdownCountsAfterTheBannerTurned() throws Exception {
        Activity main = new ProgramStart().launch();
        // This is ProgramStart's own tap, which takes a view rather than a text.
        ProgramStart.tap(main.findViewById(id(main, "item3")));
        ProgramStart.until(window(main), () -> shown(((FragmentActivity) main).getSupportFragmentManager().getFragments(), "ColumnBookModel") != null);
        View free = shown(((FragmentActivity) main).getSupportFragmentManager().getFragments(), "ColumnBookModel").getView();
        ProgramStart.until(window(main), () -> free.findViewById(id(main, "banner_timer")) != null);
        View page = free.findViewById(id(main, "banner_timer"));
        // Climbs from the countdown to the page view that is a direct child of the ViewPager.
        while (!(page.getParent() instanceof android.support.v4.view.ViewPager)) {
            page = (View) page.getParent();
        }
        android.support.v4.view.ViewPager banner = (android.support.v4.view.ViewPager) page.getParent();
        // first is the position before any automatic turn. The condition below waits until the
        // pager stands at least five positions past it.
        int first = banner.getCurrentItem();
        // A one-element array lets the lambda store the found view, since a lambda cannot assign a
        // local variable.
        TextView[] countdown = new TextView[1];
        ProgramStart.until(window(main), () -> {
            // Until the current item reaches first + 5 the loop body never runs, countdown[0]
            // stays null and the condition stays false.
            for (int i = 0; i < banner.getChildCount() && banner.getCurrentItem() >= first + 5; i++) {
                // The child whose left edge equals the pager's scroll offset is the one on screen.
                // For example, at scrollX 2160 it is the page laid out from x = 2160.
                if (banner.getChildAt(i).getLeft() == banner.getScrollX()) { // the page on screen
                    countdown[0] = banner.getChildAt(i).findViewById(id(main, "banner_timer"));
                }
            }
            return countdown[0] != null;
        });
        String before = countdown[0].getText().toString();
        // The page found after five turns must still change its text, proving its countdown runs
        // after being taken off and put back.
        ProgramStart.until(window(main), () -> !countdown[0].getText().toString().equals(before));
    }

    @Test
    public void aRankEntryShowsItsRankedBooks() throws Exception {
        ProgramStart start = new ProgramStart();
        start.launch();
        // A rank link opens the store on its channel, on the category entry.
        Activity main = start.follow(link("ranklist?channel=male&type=score"));
        ProgramStart.until(window(main), () -> texts(window(main)).containsAll(Arrays.asList("好评榜", "玄幻", "科幻", "悬疑")));

        // The tap is confined to SideListFragment's view, so a 好评榜 shown elsewhere is not found
        // first.
        tap(shown(((FragmentActivity) main).getSupportFragmentManager().getFragments(), "SideListFragment").getView(), "好评榜");
        // The condition needs both the rank fragment shown and one of its books drawn, since the
        // fragment can appear before its data.
        ProgramStart.until(window(main), () -> shown(((FragmentActivity) main).getSupportFragmentManager().getFragments(), "RankListFragment") != null
                && texts(window(main)).contains("古城旧案"));
        start.screenshot(main);
        List<String> rows = texts(shown(((FragmentActivity) main).getSupportFragmentManager().getFragments(), "RankListFragment").getView());
        // the male channel's books by their score, each with its rank
        assertEquals(Arrays.asList("1", "山海行记", "林远舟"), rows.subList(0, 3));
        assertTrue(rows.indexOf("古城旧案") < rows.indexOf("星港来信"));
        assertTrue(rows.indexOf("星港来信") < rows.indexOf("长夜灯塔"));
        assertFalse("the female channel's books are not in it", rows.contains("南巷小馆"));

        // Back to the categories.
        tap(shown(((FragmentActivity) main).getSupportFragmentManager().getFragments(), "SideListFragment").getView(), "分类");
        ProgramStart.until(window(main), () -> shown(((FragmentActivity) main).getSupportFragmentManager().getFragments(), "CategoryListFragment") != null
                && texts(window(main)).contains("玄幻"));
    }

    /** The books the filter screen lists. */
    private static List<String> filtered(Activity screen) {
        List<String> names = new ArrayList<>();
        // Only the two titles 星港来信 and 长夜灯塔 are kept, in list order, so other texts on the items
        // never affect the comparison.
        for (String text : texts(screen.findViewById(id(screen, "recycler_view")))) {
            if (Arrays.asList("星港来信", "长夜灯塔").contains(text)) {
                names.add(text);
            }
        }
        return names;
    }

    private static void filter(Activity screen, String... tags) throws Exception {
        // tv_sort opens the filter panel, each tag is tapped inside collapse_layout_filter, and
        // tv_ok applies the choice.
        screen.findViewById(id(screen, "tv_sort")).performClick();
        ProgramStart.idle();
        for (String tag : tags) {
            // Tags are tapped inside the panel only, so a same-named tag in the category row is
            // never hit.
            tap(screen.findViewById(id(screen, "collapse_layout_filter")), tag);
        }
        screen.findViewById(id(screen, "tv_ok")).performClick();
        ProgramStart.idle();
    }

    @Test
    public void eachFilterNarrowsTheCategorysBooksAsItsNameSays() throws Exception {
        ProgramStart start = new ProgramStart();
        start.launch();
        Activity screen = start.follow(link("condition_query?categoryId=2&title=" + Uri.encode("科幻")));
        // The filter panel's tags come with their own answer, which may come after the books'.
        ProgramStart.until(window(screen), () -> filtered(screen).size() == 2 && find(screen.findViewById(id(screen, "collapse_layout_filter")), "连载") != null);

        filter(screen, "连载");
        ProgramStart.until(window(screen), () -> filtered(screen).equals(Arrays.asList("星港来信")));
        filter(screen, "完结");
        ProgramStart.until(window(screen), () -> filtered(screen).equals(Arrays.asList("长夜灯塔")));
        start.screenshot(screen);
        // The panel is put away once applied: its 确定 shows nowhere over the list.
        assertFalse(screen.findViewById(id(screen, "tv_ok")).getGlobalVisibleRect(new Rect()));
        // Its few words are under 200,000, not 200,000 to 300,000.
        filter(screen, "20万字");
        ProgramStart.until(window(screen), () -> filtered(screen).equals(Arrays.asList("长夜灯塔")));
        filter(screen, "20-30万字");
        // An empty list alone could also mean a failed load, so the wait also requires 加载失败 to be
        // absent.
        ProgramStart.until(window(screen), () -> filtered(screen).isEmpty() && !texts(window(screen)).contains("加载失败"));
    }

    /** The screen the last tap started (from the screen or the application), followed. */
    private static Activity next(ProgramStart start, Activity from) throws Exception {
        // A tap may start the next screen from the activity or from the application context, so
        // both started-intent queues are watched.
        ProgramStart.until(null, () -> shadowOf(from).peekNextStartedActivity() != null
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        // The activity's queue is taken first; the application's intent is used only when the
        // activity's holds none.
        return start.follow(next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aStoreCategoryOpensUnderItsNameWithItsTagsSideBySide() throws Exception {
        ProgramStart start = new ProgramStart();
        Activity main = start.launch();
        main.findViewById(id(main, "item4")).performClick();
        ProgramStart.until(window(main), () -> find(window(main), "科幻") != null);
        tap(window(main), "科幻");
        Activity screen = next(start, main);
        // Waits for both the two books and the 悬疑 tag in the first tag row before anything is
        // measured or captured.
        ProgramStart.until(window(screen), () -> filtered(screen).size() == 2 && find(screen.findViewById(id(screen, "expand_tag_view_first")), "悬疑") != null);
        start.screenshot(screen);
        // title_view must show exactly one text, the category's name, so any second text there
        // fails the list equality.
        assertEquals(Arrays.asList("科幻"), texts(screen.findViewById(id(screen, "title_view"))));
        // the category tags share a row, each as wide as its name
        View tags = screen.findViewById(id(screen, "expand_tag_view_first"));
        // Equal tops put both tags on one row. 全部's right edge left of 悬疑's left edge means they
        // don't overlap.
        assertEquals(find(tags, "全部").getTop(), find(tags, "悬疑").getTop());
        assertTrue(find(tags, "全部").getRight() < find(tags, "悬疑").getLeft());
        // the filter panel shows every end status and word count whole
        screen.findViewById(id(screen, "tv_sort")).performClick();
        View panel = screen.findViewById(id(screen, "collapse_layout_filter"));
        // The panel's tags are checked on each pass until all nine pass together.
        ProgramStart.until(window(screen), () -> {
            for (String tag : new String[]{"全部", "连载", "完结", "20万字", "20-30万字", "30-50万字", "50-100万字", "100-200万字", "200万字以上"}) {
                Rect rect = new Rect();
                // A tag counts as whole only when it is found shown, has a visible rect on screen,
                // and that rect is as tall as the view. A clipped tag fails the height check and
                // the wait goes on.
                if (find(panel, tag) == null || !find(panel, tag).getGlobalVisibleRect(rect) || rect.height() < find(panel, tag).getHeight()) {
                    return false;
                }
            }
            return true;
        });
        start.screenshot(screen);
    }

    /** A tag that wraps last gets a row of its own within the tag view's height. */
    @Test
    public void theLastTagWrappedToANewRowIsInsideTheTagView() throws Exception {
        Activity main = new ProgramStart().launch();
        com.lanrera.zxbook.book.bookstore.filter.ExpandTagView tags = new com.lanrera.zxbook.book.bookstore.filter.ExpandTagView(main, null);
        tags.setTags(Arrays.asList("全部", "悬疑", "科幻"));
        // UNSPECIFIED lets the view choose its height. The first measure at AT_MOST 10000 pixels
        // gives each tag its natural width.
        int any = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        tags.measure(View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST), any);
        // The sum of the first two tags' widths leaves no spare width for the third tag on the
        // first row.
        int twoTags = tags.getChildAt(0).getMeasuredWidth() + tags.getChildAt(1).getMeasuredWidth();
        tags.measure(View.MeasureSpec.makeMeasureSpec(twoTags, View.MeasureSpec.AT_MOST), any);
        // The layout uses the measured height, so a last row placed below it would end past
        // getMeasuredHeight.
        tags.layout(0, 0, twoTags, tags.getMeasuredHeight());
        View last = tags.getChildAt(2);
        // A top above 0 shows the last tag wrapped. A bottom within the measured height shows the
        // extra row was counted when measuring.
        assertTrue(last.getTop() > 0);
        assertTrue(last.getBottom() + " > " + tags.getMeasuredHeight(), last.getBottom() <= tags.getMeasuredHeight());
    }

    /** With the expand icon, tags wrap where they were measured to wrap: none runs into the icon's column. */
    @Test
    public void tagsBesideTheExpandIconWrapWhereTheyWereMeasured() throws Exception {
        Activity main = new ProgramStart().launch();
        com.lanrera.zxbook.book.bookstore.filter.ExpandTagView tags = new com.lanrera.zxbook.book.bookstore.filter.ExpandTagView(main, null);
        tags.setExpandable(true);
        tags.setTags(Arrays.asList("全部", "悬疑", "科幻"));
        int any = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        tags.measure(View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST), any);
        // Child 3, after the three tags, is the expand icon, and its width comes from the wide
        // first measure.
        int icon = tags.getChildAt(3).getMeasuredWidth();
        assertTrue(icon > 0);
        // the first two tags fit the row's full width, but not beside the icon
        int width = tags.getChildAt(0).getMeasuredWidth() + tags.getChildAt(1).getMeasuredWidth() + icon - 1;
        tags.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), any);
        tags.layout(0, 0, width, tags.getMeasuredHeight());
        for (int i = 0; i < 3; i++) {
            View tag = tags.getChildAt(i);
            // Each tag must end at or before the icon's column, width - icon, which is x = 129 in
            // that example.
            assertTrue(i + ": " + tag.getRight() + " > " + (width - icon), tag.getRight() <= width - icon);
            assertTrue(i + ": " + tag.getBottom() + " > " + tags.getMeasuredHeight(), tag.getBottom() <= tags.getMeasuredHeight());
        }
    }

    /** An expandable tag view of three rows, without the underline, lays out its expand icon. */
    @Test
    public void theExpandIconOfThreeRowsIsLaidOutWithoutTheUnderline() throws Exception {
        Activity main = new ProgramStart().launch();
        com.lanrera.zxbook.book.bookstore.filter.ExpandTagView tags = new com.lanrera.zxbook.book.bookstore.filter.ExpandTagView(main, null);
        tags.setExpandable(true);
        tags.setTags(Arrays.asList("全部", "悬疑", "科幻"));
        int any = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        tags.measure(View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST), any);
        // one tag a row beside the icon
        int width = tags.getChildAt(0).getMeasuredWidth() + tags.getChildAt(3).getMeasuredWidth();
        tags.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), any);
        tags.layout(0, 0, width, tags.getMeasuredHeight());
        // The third tag below the second shows the rows stacked.
        assertTrue(tags.getChildAt(2).getTop() > tags.getChildAt(1).getTop());
        View icon = tags.getChildAt(3);
        assertTrue(icon.getWidth() + "x" + icon.getHeight(), icon.getWidth() > 0 && icon.getHeight() > 0);
    }

    /** A new tag list replaces the shown one: its tags once each, the expand icon last, the selection shown on the new tags. */
    @Test
    public void aNewTagListReplacesTheTagsShown() throws Exception {
        Activity main = new ProgramStart().launch();
        com.lanrera.zxbook.book.bookstore.filter.ExpandTagView tags = new com.lanrera.zxbook.book.bookstore.filter.ExpandTagView(main, null);
        tags.setExpandable(true);
        tags.setTags(Arrays.asList("全部", "悬疑", "科幻"));
        tags.setSelectedPosition(0);
        // The second list replaces the first. With three tags plus the icon there must be four
        // children, not seven.
        tags.setTags(Arrays.asList("全部", "连载", "完结"));
        tags.setSelectedPosition(0);
        assertEquals(4, tags.getChildCount());
        assertEquals("全部", ((TextView) tags.getChildAt(0)).getText().toString());
        assertEquals("完结", ((TextView) tags.getChildAt(2)).getText().toString());
        assertTrue(tags.getChildAt(3) instanceof android.widget.ImageView);
        // Selecting position 0 on the new list must colour its first tag differently from the
        // second.
        assertTrue(((TextView) tags.getChildAt(0)).getCurrentTextColor() != ((TextView) tags.getChildAt(1)).getCurrentTextColor());
    }

    @Test
    public void theDetailPagesFreeReadAnimationLeavesThePreviewReadable() throws Exception {
        ProgramStart start = new ProgramStart();
        start.launch();
        Activity detail = start.follow(link("bookdetail?bookId=1001"));
        // Waits for the title, for the loading text to be gone, and for the activity's
        // freeReadAnimView field, read by reflection, to hold a view with a height.
        ProgramStart.until(window(detail), () -> texts(window(detail)).contains("山海行记")
                && !texts(window(detail)).contains(detail.getString(com.lanrera.zxbook.R.string.zx_state_loading)) // the preview is there
                && ReflectionHelpers.getField(detail, "freeReadAnimView") != null
                && ((View) ReflectionHelpers.getField(detail, "freeReadAnimView")).getHeight() > 0); // its animation loaded
        View anim = ReflectionHelpers.getField(detail, "freeReadAnimView");
        ProgramStart.idle();
        start.screenshot(detail);
        // the text under the animation: dark without it, and still dark under it
        Rect over = new Rect();
        assertTrue(anim.getGlobalVisibleRect(over));
        // The same window is drawn twice, once with the animation and once with it hidden, and the
        // two frames are compared pixel by pixel.
        Bitmap shown = frame(window(detail));
        anim.setVisibility(View.INVISIBLE);
        Bitmap plain = frame(window(detail));
        int text = 0;
        for (int x = over.left; x < over.right; x++) {
            for (int y = over.top; y < over.bottom; y++) {
                // A pixel with every channel below 80 in the plain frame is taken as text. Under
                // the animation it must stay below 128, which allows some lightening but not
                // covering.
                if (dark(plain.getPixel(x, y), 80)) {
                    text++;
                    assertTrue(x + "," + y, dark(shown.getPixel(x, y), 128));
                }
            }
        }
        // The count shows the rect actually lies over text; otherwise the loop would have checked
        // nothing.
        assertTrue("no text under the animation", text > 0);
    }

    private static Bitmap frame(View window) {
        // With native graphics the draw into an ARGB_8888 bitmap of the window's size yields real
        // pixels.
        Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(frame));
        return frame;
    }

    private static boolean dark(int color, int below) {
        // Alpha is ignored. For example, 0xFF404040 has 64 in each channel and is dark for both 80
        // and 128.
        return Color.red(color) < below && Color.green(color) < below && Color.blue(color) < below;
    }

    @Test
    public void aPageListShowsItsPagesBooks() throws Exception {
        ProgramStart start = new ProgramStart();
        start.launch();
        Activity screen = start.follow(link("list_page?pageId=3&pageType=page"));
        ProgramStart.until(window(screen), () -> texts(screen.findViewById(id(screen, "view_page"))).contains("山海行记"));
        start.screenshot(screen);
        // The page view must fill more than half of the window's height.
        assertTrue(screen.findViewById(id(screen, "view_page")).getHeight() > window(screen).getHeight() / 2);
    }

    /** The welfare page's read task (its link carries the task and its ad rules) lists its book's first chapter. */
    @Test
    public void theReadTaskOpensOnItsList() throws Exception {
        ProgramStart start = new ProgramStart();
        start.launch();
        Activity main = start.follow(link("welfare"));
        // webView and fetch are UserAnswersTest's helpers. The wait needs the page's last loaded
        // URL, since the HTML is fetched from it.
        ProgramStart.until(null, () -> UserAnswersTest.webView(window(main)) != null
                && shadowOf(UserAnswersTest.webView(window(main))).getLastLoadedUrl() != null);
        android.webkit.WebView page = UserAnswersTest.webView(window(main));
        String html = UserAnswersTest.fetch(shadowOf(page).getLastLoadedUrl());
        String task = html.replaceAll("(?s).*href=\"(lanrera://[^\"]*ad_task[^\"]*)\".*", "$1");
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, task)); // the user taps the task
        // The intent is taken from main, the activity that hosts the web page.
        Activity screen = start.follow(shadowOf(main).getNextStartedActivity());
        assertEquals("TitleActivity", screen.getClass().getSimpleName());
        assertNotNull(shown(((FragmentActivity) screen).getSupportFragmentManager().getFragments(), "ReadTaskFragment"));
        ProgramStart.until(window(screen), () -> texts(window(screen)).contains("第一章 信")
                && String.join("", texts(window(screen))).contains("周岚拆开它"));
        start.screenshot(screen);
    }

    @Test
    public void searchSuggestionsShowEachBookAndTheCountOfWhatWasFound() throws Exception {
        ProgramStart start = new ProgramStart();
        start.launch();
        Activity search = start.follow(link("search"));
        EditText input = search.findViewById(id(search, "et_search"));
        input.setText("林远");
        // The count 3个结果 is checked along with two of the titles.
        ProgramStart.until(window(search), () -> texts(window(search)).containsAll(Arrays.asList("山海行记", "长夜灯塔", "3个结果")));
        start.screenshot(search);
        input.setText("无此书");
        // For a term with no book, the count must read 0 and the earlier title must be gone, so
        // stale suggestions fail the wait.
        ProgramStart.until(window(search), () -> texts(window(search)).containsAll(Arrays.asList("0个结果"))
                && find(window(search), "山海行记") == null);
        assertTrue(texts(window(search)).contains("搜索“无此书”"));
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theShelfMenuAndMultiChoiceGroupBooksInANewFolder() throws Exception {
        ProgramStart start = new ProgramStart();
        start.launch();
        // Both books go on the shelf from their detail pages. 已在书架 confirms each add before the
        // next book opens.
        for (String book : new String[]{"1002", "1004"}) {
            Activity detail = start.follow(link("bookdetail?bookId=" + book));
            ProgramStart.until(window(detail), () -> texts(window(detail)).contains(book.equals("1002") ? "星港来信" : "长夜灯塔"));
            detail.findViewById(id(detail, "ll_add_shelf")).performClick();
            ProgramStart.until(window(detail), () -> texts(window(detail)).contains("已在书架"));
        }
        Activity main = start.follow(link("bookshelf"));
        ProgramStart.until(window(main), () -> texts(window(main)).containsAll(Arrays.asList("星港来信", "长夜灯塔")));
        start.screenshot(main);

        main.findViewById(id(main, "iv_more")).performClick();
        ProgramStart.idle();
        // The menu is a PopupWindow, taken through the application's shadow as the latest one
        // shown.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(texts(menu.getContentView()).containsAll(Arrays.asList("导入本地书", "同步本地书", "批量管理")));
        start.screenshot(menu.getContentView(), "ShelfMenu");
        tap(menu.getContentView(), "批量管理");
        // Choosing an entry must also dismiss the menu.
        assertFalse(menu.isShowing());
        start.screenshot(main);
        assertTrue(texts(window(main)).containsAll(Arrays.asList("取消", "已选中0本书籍", "全选", "删除", "分组")));

        tap(window(main), "全选");
        // 全选 picks both shelf books, so the count reads 2.
        assertTrue(texts(window(main)).contains("已选中2本书籍"));
        tap(window(main), "分组");
        // The folder dialog is taken as the latest Dialog and counts only once shown with 新建分组 and
        // 确定.
        ProgramStart.until(null, () -> latestDialog() != null && latestDialog().isShowing()
                && texts(latestDialog().getWindow().getDecorView()).containsAll(Arrays.asList("新建分组", "确定")));
        Dialog create = latestDialog();
        start.screenshot(create.getWindow().getDecorView(), "CreateFolder");
        ((EditText) create.findViewById(id(main, "et_input"))).setText("科幻");
        tap(create.getWindow().getDecorView(), "确定");
        // The folder name shown and the selection count gone mean the books were grouped and
        // multi-choice ended.
        ProgramStart.until(window(main), () -> texts(window(main)).contains("科幻") && !texts(window(main)).contains("已选中2本书籍"));
        // the folder opens under one title bar, its own with 编辑
        tap(window(main), "科幻");
        Activity folder = next(start, main);
        ProgramStart.until(window(folder), () -> texts(window(folder)).containsAll(Arrays.asList("星港来信", "编辑")));
        start.screenshot(folder);
        // Exactly one 科幻 on the folder screen; a second title bar would show the name twice.
        assertEquals(1, java.util.Collections.frequency(texts(window(folder)), "科幻"));
        // The folder screen is finished and closed before main's menu is used again.
        folder.finish();
        ProgramStart.close(folder);

        // The remove dialog, and leaving the program while it is open.
        main.findViewById(id(main, "iv_more")).performClick();
        ProgramStart.idle();
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "批量管理");
        tap(window(main), "全选");
        tap(window(main), "删除分组");
        ProgramStart.until(null, () -> latestDialog() != null && latestDialog().isShowing()
                && texts(latestDialog().getWindow().getDecorView()).containsAll(Arrays.asList("从书架移除", "移回书架", "取消")));
        // The program is closed while the remove dialog is still showing. The test passes as long
        // as closing and idling throw nothing.
        ProgramStart.closeAll();
        ProgramStart.idle();
    }

    @Test
    public void theShelfMenuOpensTheSyncOfLocalBooks() throws Exception {
        ProgramStart start = new ProgramStart();
        Activity main = start.launch();
        // a signed-in user (a guest, through the program's account client): syncing needs one
        java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> UserManager.getInstance().completeLogin(
                com.lanrera.network.ApiServiceFactory.getInstance().create(com.lanrera.zxbook.common.auth.AuthService.class)
                        .validateGuestToken(com.lanrera.zxbook.base.config.Config.FUSER_HOST.getValue(), "guest", "", "", null,
                                java.util.UUID.randomUUID().toString()).getValue(), false)).get();
        // The login above ran on a worker thread and get() waited for it, so the sync entry is
        // reached as a signed-in user. finally signs out the same way.
        try {
            // item1 is tapped before iv_more is looked up on the same screen.
            main.findViewById(id(main, "item1")).performClick();
            main.findViewById(id(main, "iv_more")).performClick();
            ProgramStart.idle();
            tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "同步本地书");
            ProgramStart.until(null, () -> shadowOf(main).peekNextStartedActivity() != null);
            Activity sync = start.follow(shadowOf(main).getNextStartedActivity());
            assertEquals("SyncListActivity", sync.getClass().getSimpleName());
            assertTrue(texts(window(sync)).containsAll(Arrays.asList(sync.getString(com.lanrera.zxbook.R.string.zx_sync_desc), "《云同步服务协议》")));
        } finally {
            java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> {
                UserManager.getInstance().signOut(false);
                return true;
            }).get();
        }
    }

    private static DialogFragment recommendDialog(Activity main) {
        // The recommend window is a DialogFragment under the tag recommend_float_dialog; null
        // means it is not added.
        return (DialogFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("recommend_float_dialog");
    }

    @Test
    public void aRecommendWindowShowsAtTheStartAndItsFloatingEntryOpensItAgain() throws Exception {
        // perDayLimit 5 leaves room for both showings in this test: at the start and again from
        // the floating entry.
        JsonObject window = new JsonParser().parse("{\"id\":901,\"windowType\":3,\"limit\":10,\"perDayLimit\":5,"
                + "\"uniqueKey\":\"new_books\",\"books\":[{\"bookId\":1003,\"name\":\"南巷小馆\",\"coverUrl\":\"\"},"
                + "{\"bookId\":1005,\"name\":\"青梅听雨\",\"coverUrl\":\"\"}]}").getAsJsonObject();
        ZxServer server = ZxServer.start();
        // The window is put into the yunying group with true, and finally puts it with false
        // again, keeping other tests' starts free of it.
        server.store().putWindow("yunying", window, true);
        try {
            ProgramStart start = new ProgramStart();
            Activity main = start.launch();
            ProgramStart.until(window(main), () -> recommendDialog(main) != null && recommendDialog(main).getDialog() != null
                    && texts(recommendDialog(main).getDialog().getWindow().getDecorView()).containsAll(Arrays.asList("南巷小馆", "青梅听雨", "加入书架")));
            View shownDialog = recommendDialog(main).getDialog().getWindow().getDecorView();
            start.screenshot(shownDialog, "RecommendDialog");
            shownDialog.findViewById(id(main, "iv_recommend_book_close")).performClick();
            // Closing removes the fragment, so the tag lookup turns null.
            ProgramStart.until(window(main), () -> recommendDialog(main) == null);

            // The entry is tapped only once entryImg exists and floatWidget is visible.
            ProgramStart.until(window(main), () -> main.findViewById(id(main, "entryImg")) != null
                    && main.findViewById(id(main, "floatWidget")).getVisibility() == View.VISIBLE);
            main.findViewById(id(main, "entryImg")).performClick();
            ProgramStart.until(window(main), () -> recommendDialog(main) != null && recommendDialog(main).getDialog() != null
                    && texts(recommendDialog(main).getDialog().getWindow().getDecorView()).contains("南巷小馆"));
            // Adding the picked books puts them on the shelf.
            tap(recommendDialog(main).getDialog().getWindow().getDecorView(), "加入书架");
            main.findViewById(id(main, "item1")).performClick();
            ProgramStart.until(window(main), () -> texts(main.findViewById(id(main, "list"))).containsAll(Arrays.asList("南巷小馆", "青梅听雨")));
            // 关闭 puts the floating entry away for the day: the next start's shelf shows none.
            View floatWidget = main.findViewById(id(main, "floatWidget"));
            ProgramStart.tap(floatWidget.findViewById(id(main, "close")));
            ProgramStart.until(window(main), () -> floatWidget.getVisibility() != View.VISIBLE);
            ProgramStart.closeAll();
            // A new ProgramStart after closeAll is a second start of the program on the same day.
            Activity again = new ProgramStart().launch();
            again.findViewById(id(again, "item1")).performClick();
            ProgramStart.until(window(again), () -> texts(again.findViewById(id(again, "list"))).contains("南巷小馆"));
            assertTrue(again.findViewById(id(again, "floatWidget")).getVisibility() != View.VISIBLE);
        } finally {
            server.store().putWindow("yunying", window, false);
        }
    }

    @Test
    public void aWindowAllowedTwiceADayShowsAtTwoStarts() throws Exception {
        // perDayLimit 2 matches the loop's two starts. Each start must show the window, and a
        // third start is not tried.
        JsonObject window = new JsonParser().parse("{\"id\":902,\"windowType\":3,\"limit\":10,\"perDayLimit\":2,"
                + "\"uniqueKey\":\"twice_a_day\",\"books\":[{\"bookId\":1003,\"name\":\"南巷小馆\",\"coverUrl\":\"\"}]}").getAsJsonObject();
        ZxServer server = ZxServer.start();
        server.store().putWindow("yunying", window, true);
        try {
            for (int start = 1; start <= 2; start++) {
                Activity main = new ProgramStart().launch();
                ProgramStart.until(window(main), () -> recommendDialog(main) != null && recommendDialog(main).getDialog() != null
                        && texts(recommendDialog(main).getDialog().getWindow().getDecorView()).contains("南巷小馆"));
                recommendDialog(main).getDialog().getWindow().getDecorView().findViewById(id(main, "iv_recommend_book_close")).performClick();
                ProgramStart.until(window(main), () -> recommendDialog(main) == null);
                ProgramStart.closeAll();
            }
        } finally {
            server.store().putWindow("yunying", window, false);
        }
    }

    @Test
    public void aGroupAnsweredWithoutAWindowListLeavesTheNextGroupsWindowShown() throws Exception {
        JsonObject window = new JsonParser().parse("{\"id\":903,\"windowType\":3,\"limit\":10,\"perDayLimit\":5,"
                + "\"uniqueKey\":\"after_no_list\",\"books\":[{\"bookId\":1003,\"name\":\"南巷小馆\",\"coverUrl\":\"\"}]}").getAsJsonObject();
        ZxServer server = ZxServer.start();
        // The store's data is reached by reflection to get at its windows object.
        JsonObject windows = ReflectionHelpers.<JsonObject>getField(server.store(), "data").getAsJsonObject("windows");
        JsonElement system;
        // Both this swap and the restore in finally hold the store's lock. The system group's
        // answer is replaced by JSON null here and put back there.
        synchronized (server.store()) {
            system = windows.get("system");
            windows.add("system", JsonNull.INSTANCE); // the system group's answer holds no window list
        }
        server.store().putWindow("yunying", window, true);
        // the group's showings today, kept process-wide: this one is taken off again for the other windows' tests
        android.content.SharedPreferences history = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(
                Class.forName("com.lanrera.zxbook.view.recommenddialog.RecommendDialogHistoryStorage"), "INSTANCE"), "prefs");
        // The key joins group_, today's value from TimeUtil and the group name, for example group_
        // then today then _yunying.
        String shownToday = "group_" + com.lanrera.android.utils.TimeUtil.getToday() + "_yunying";
        // The count before the test, 0 when absent, is written back in finally, so this start does
        // not use up the showings another window test expects.
        int before = history.getInt(shownToday, 0);
        try {
            Activity main = new ProgramStart().launch();
            ProgramStart.until(window(main), () -> recommendDialog(main) != null && recommendDialog(main).getDialog() != null
                    && texts(recommendDialog(main).getDialog().getWindow().getDecorView()).contains("南巷小馆"));
        } finally {
            history.edit().putInt(shownToday, before).apply();
            server.store().putWindow("yunying", window, false);
            synchronized (server.store()) {
                windows.add("system", system);
            }
        }
    }
}
