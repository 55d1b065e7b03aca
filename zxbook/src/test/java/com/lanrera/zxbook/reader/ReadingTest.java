package com.lanrera.zxbook.reader;

import android.app.Activity;
import android.content.DialogInterface;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.detail.BookDetailActivity;
import com.lanrera.zxbook.reader.menu.MenuView;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.Book;
import com.lanrera.zxbook.reader.render.PageLayout;
import com.lanrera.zxbook.reader.render.PageType;
import com.lanrera.zxbook.reader.record.ReadProgressManager;
import com.lanrera.zxbook.reader.record.ReadingRecord;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.start.ProgramStart;
import com.lanrera.zxbook.user.account.UserCentreTest;
import com.lanrera.zxbook.user.account.UserManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubs.zxserver.ZxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reading a book (README: the start command): from the program's start, the detail screen's read
 * button opens the reader on the book's first page, served by the content server; a tap on the
 * page's right side turns to the next chapter, and the read position is kept: reading again opens
 * the book there; an add-to-shelf prompt that the system recreates with its screen leaves, and Back
 * asks again. Pulling the page down marks it: the mark is in the bookmark page of the menu's
 * catalog, and takes the reader back there. A signed-in reader's free-read award entrance tells the
 * minutes left to the day's first tier.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadingTest {
    private static final long BOOK = 1003; // 南巷小馆, a free book of the data set
    /** The database is read off the main thread, as the program does. */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    @BeforeClass
    public static void contentServer() {
        ZxServer.start();
    }

    @After
    public void leave() {
        ProgramStart.closeAll();
        UserManager.getInstance().signOut(false);
    }

    /** The screen the waits draw as a display does each frame (Robolectric draws no frames itself). */
    private View display;

    private final ProgramStart start;
    private Activity detail;
    private View read;

    public ReadingTest() throws Exception {
        start = new ProgramStart();
    }

    /** From the program's start to the book's detail page, whose read button opens the reader. */
    private Activity openReader() throws Exception {
        return openReader(BOOK);
    }

    private Activity openReader(long book) throws Exception {
        return openReader(start.launch(), book);
    }

    private Activity openReader(Activity main, long book) throws Exception {
        BookDetailActivity.start(main, book, "test");
        detail = start.follow(shadowOf(main).getNextStartedActivity());
        read = detail.findViewById(R.id.tv_read);
        ProgramStart.until(display, () -> read.isEnabled() && ReflectionHelpers.getField(detail, "chargeBean") != null);
        read.performClick();
        Activity reader = start.follow(shadowOf(detail).getNextStartedActivity());
        assertEquals(ReaderActivity.class, reader.getClass());
        BaseReader presenter = ReflectionHelpers.getField(reader, "reader");
        ProgramStart.until(display, () -> presenter.getBookInfo() != null && !presenter.getPageInfo().isEmpty());
        return reader;
    }

    private static void touch(View view, long downTime, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void theReadButtonOpensTheBookAndATapTurnsToTheNextChapter() throws Exception {
        Activity reader = openReader();
        BaseReader presenter = ReflectionHelpers.getField(reader, "reader");
        Book book = presenter.getBookInfo();
        PageLayout first = presenter.getPageInfo();
        assertEquals(100301, first.getStartPosition().chapterId);
        assertTrue(book.getPageText(first.getStartPosition()).contains("小馆重新开张那天"));
        // the first start's guide lies over the page until it is tapped
        reader.findViewById(R.id.iv_guide).performClick();
        ProgramStart.idle();
        start.screenshot(reader);

        // a tap on the screen's right side, below the free-read award entrance at its middle, turns forward; the chapter fits one page
        display = reader.getWindow().getDecorView();
        float x = display.getWidth() * 0.9f, y = display.getHeight() * 0.75f;
        ProgramStart.until(display, () -> presenter.isPageAvailable(PageType.NEXT)); // the next chapter is loaded
        long now = SystemClock.uptimeMillis();
        touch(display, now, MotionEvent.ACTION_DOWN, x, y);
        touch(display, now, MotionEvent.ACTION_UP, x, y);
        ProgramStart.until(display, () -> presenter.getPageInfo().getStartPosition() != null && presenter.getPageInfo().getStartPosition().chapterId == 100302);
        assertTrue(book.getPageText(presenter.getPageInfo().getStartPosition()).contains("姜禾翻遍了外婆的笔记"));
        start.screenshot(reader);

        // the reading record, which the reader and the shelf read back, is kept at chapter 2
        long uid = UserManager.getInstance().getUserId();
        Callable<ReadingRecord> record = () -> ReadProgressManager.getInstance().getRecord(uid, BOOK, "");
        ProgramStart.until(display, () -> WORKER.submit(record).get() != null && WORKER.submit(record).get().chapterId == 100302);

        // leaving the reader (its add-to-shelf prompt: exit) and reading again from the detail page
        // opens the book where it was left
        display = null;
        reader.onBackPressed();
        ProgramStart.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ProgramStart.idle();
        assertTrue(reader.isFinishing());
        read.performClick();
        Activity again = start.follow(shadowOf(detail).getNextStartedActivity());
        BaseReader reopened = ReflectionHelpers.getField(again, "reader");
        ProgramStart.until(display, () -> reopened.getBookInfo() != null && !reopened.getPageInfo().isEmpty());
        assertEquals(100302, reopened.getPageInfo().getStartPosition().chapterId);
    }

    @Test
    public void theAddToShelfPromptRecreatedBySystemLeavesAndBackAsksAgain() throws Exception {
        Activity reader = openReader();
        reader.findViewById(R.id.iv_guide).performClick();
        reader.onBackPressed();
        ProgramStart.idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // the system recreates the screen under its prompt (a change it doesn't handle itself): no prompt is left without its buttons' work
        // (Robolectric's recreation gives the new window focus in the same pass: its frames come at once, the clock kept)
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        ShadowChoreographer.setPaused(false);
        reader.recreate();
        ProgramStart.idle();
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
        Activity recreated = ProgramStart.opened(ReaderActivity.class);
        BaseReader presenter = ReflectionHelpers.getField(recreated, "reader");
        ProgramStart.until(display, () -> presenter.getBookInfo() != null && !presenter.getPageInfo().isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Back asks again, and its Exit leaves
        recreated.onBackPressed();
        ProgramStart.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ProgramStart.idle();
        assertTrue(recreated.isFinishing());
    }

    @Test
    public void aMarkPulledDownIsInTheCatalogsBookmarkListAndTakesTheReaderBack() throws Exception {
        Activity reader = openReader(1001); // 山海行记, whose first two chapters are free
        reader.findViewById(R.id.iv_guide).performClick();
        BaseReader presenter = ReflectionHelpers.getField(reader, "reader");
        display = reader.getWindow().getDecorView();
        float w = display.getWidth(), h = display.getHeight();
        ProgramStart.until(display, () -> presenter.isPageAvailable(PageType.NEXT));
        ProgramStart.tap(display, w * 0.9f, h * 0.75f);
        ProgramStart.until(display, () -> chapter(presenter) == 100102);

        // pulling the page down marks it
        long down = SystemClock.uptimeMillis();
        touch(display, down, MotionEvent.ACTION_DOWN, w / 2, h * 0.2f);
        for (float y = h * 0.25f; y <= h * 0.6f; y += h * 0.05f) {
            touch(display, down, MotionEvent.ACTION_MOVE, w / 2, y);
        }
        touch(display, down, MotionEvent.ACTION_UP, w / 2, h * 0.6f);
        ProgramStart.idle();

        // back to chapter 1, then the menu's catalog, its bookmark page
        ProgramStart.until(display, () -> presenter.isPageAvailable(PageType.PREVIOUS));
        ProgramStart.tap(display, w * 0.1f, h * 0.75f);
        ProgramStart.until(display, () -> chapter(presenter) == 100101);
        ProgramStart.tap(display, w / 2, h / 2);
        MenuView menu = reader.findViewById(R.id.menuView);
        ProgramStart.until(display, menu::isShowing);
        find(menu, "目录").performClick();
        Activity catalog = start.follow(shadowOf(reader).getNextStartedActivity());
        View page = catalog.getWindow().getDecorView();
        ProgramStart.until(page, () -> find(page, "第三章 渡口") != null); // the chapters are listed
        find(catalog.findViewById(R.id.title_view), "书签").performClick();
        ProgramStart.idle();
        ProgramStart.until(page, () -> find(page, "第二章 下山") != null);
        TextView mark = find(page, "第二章 下山");
        start.screenshot(catalog);

        // the mark takes the reader to its page
        View row = mark;
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        Activity back = start.follow(shadowOf(catalog).getNextStartedActivity());
        assertTrue(catalog.isFinishing());
        BaseReader there = ReflectionHelpers.getField(back, "reader");
        display = null;
        ProgramStart.until(null, () -> there.getBookInfo() != null && chapter(there) == 100102);
        assertTrue(there.getBookInfo().getPageText(there.getPageInfo().getStartPosition()).contains("老掌柜看了断剑许久"));
    }

    @Test
    public void theFreeReadAwardEntranceTellsTheMinutesLeftToItsFirstTier() throws Exception {
        // a signed-in user (the award is the account's) reads a free book from the home screen
        UserCentreTest.signIn(start, UserCentreTest.userCentre(start), "13800007777");
        Activity reader = openReader(ProgramStart.opened(MainActivity.class), BOOK);
        reader.findViewById(R.id.iv_guide).performClick();
        display = reader.getWindow().getDecorView();
        // the reader asks for today's free-read award and shows its entrance at the page's side
        View entrance = reader.findViewById(R.id.free_read_award_anim);
        ProgramStart.until(display, entrance::isShown);
        entrance.performClick();
        ProgramStart.idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        start.screenshot(dialog.getWindow().getDecorView(), "FreeReadAwardDialog");
        // the first tier is at 10 minutes read today: the minutes read (by the wall clock: under a
        // minute or so here) and those left add up to it, and the award can't be taken yet
        String msg = ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString();
        java.util.regex.Matcher minutes = java.util.regex.Pattern.compile("已阅读(\\d+)分钟，再读(\\d+)分钟可领0").matcher(msg);
        assertTrue(msg, minutes.matches());
        assertEquals(10, Integer.parseInt(minutes.group(1)) + Integer.parseInt(minutes.group(2)));
        TextView confirm = dialog.findViewById(R.id.btn_confirm);
        assertEquals("确定", confirm.getText().toString());
        confirm.performClick();
        ProgramStart.idle();
        assertTrue(!dialog.isShowing());
    }

    private static long chapter(BaseReader presenter) {
        ReadPosition start = presenter.getPageInfo().getStartPosition();
        return start == null ? 0 : start.chapterId;
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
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
}
