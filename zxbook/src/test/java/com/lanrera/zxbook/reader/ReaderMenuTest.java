package com.lanrera.zxbook.reader;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.detail.BookDetailActivity;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.menu.MenuView;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.render.PageType;
import com.lanrera.zxbook.reader.theme.NightTheme;
import com.lanrera.zxbook.reader.theme.ThemeMode;
import com.lanrera.zxbook.reader.tts.TtsManager;
import com.lanrera.zxbook.start.ProgramStart;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import stubs.zxserver.ZxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader's menu, opened by a tap on the page's middle, its controls tapped where a finger
 * taps: its font size lays the open page out again and is kept for the next start; auto-read
 * turns the pages by itself until stopped (a local book; of the online ones only the
 * limited-free may be read automatically); reading aloud goes on page after page until stopped;
 * 夜间 shows the page in the night's colours, its text readable, and 日间 goes back to the day; the
 * bookmark's image tells whether the page is marked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderMenuTest {
    @BeforeClass
    public static void contentServer() {
        ZxServer.start();
    }

    @After
    public void leave() {
        ProgramStart.closeAll();
        // the modes live in the process-wide settings object, which outlasts a test's program
        ReadingConfig.getInstance().clearAutoReadPaused();
        ReadingConfig.getInstance().setAutoReadEnabled(false);
    }

    private Activity reader;
    private BaseReader presenter;
    private View display;
    private MenuView menu;

    /** From the start to the book's page, to the reader on its first page. */
    private void open(long book) throws Exception {
        ProgramStart start = new ProgramStart();
        Activity main = start.launch();
        BookDetailActivity.start(main, book, "test");
        Activity detail = start.follow(shadowOf(main).getNextStartedActivity());
        View read = detail.findViewById(R.id.tv_read);
        ProgramStart.until(null, () -> read.isEnabled() && ReflectionHelpers.getField(detail, "chargeBean") != null);
        read.performClick();
        reader = start.follow(shadowOf(detail).getNextStartedActivity());
        opened();
    }

    private void opened() throws Exception {
        presenter = ReflectionHelpers.getField(reader, "reader");
        ProgramStart.until(null, () -> presenter.getBookInfo() != null && !presenter.getPageInfo().isEmpty());
        reader.findViewById(R.id.iv_guide).performClick();
        display = reader.getWindow().getDecorView();
        menu = reader.findViewById(R.id.menuView);
        ProgramStart.until(display, () -> presenter.isPageAvailable(PageType.NEXT)); // the next chapter is loaded
    }

    private void tapMiddle() throws Exception {
        ProgramStart.tap(display, display.getWidth() / 2f, display.getHeight() / 2f);
        ProgramStart.until(display, menu::isShowing);
    }

    /** A finger's tap on the screen at the view's middle: what lies on top there takes it. */
    private void tap(View view) {
        ProgramStart.idle(); // laid out
        ProgramStart.tap(view);
    }

    /** A text file of two chapters, whose first takes pages, opened from outside (a file manager). */
    private void openText(ProgramStart start) throws Exception {
        StringBuilder text = new StringBuilder("第一章 一更\n");
        for (int i = 1; i <= 20; i++) {
            text.append("更夫敲过第").append(i).append("遍梆子，街上的灯一盏一盏暗了下去。\n");
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "三更.txt");
        Files.write(file.toPath(), text.append("第二章 二更\n二更时起了风。\n").toString().getBytes(StandardCharsets.UTF_8));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        reader = start.follow(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain"));
        opened();
    }

    /** The menu's control of that text, in the row of that name. */
    private TextView control(String row, String text) {
        TextView name = find(menu, row);
        return find((View) name.getParent(), text);
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private long chapter() {
        ReadPosition start = presenter.getPageInfo().getStartPosition();
        return start == null ? 0 : start.chapterId;
    }

    @Test
    public void aLargerFontLaysTheOpenPageOutAgainAndIsKept() throws Exception {
        ProgramStart start = new ProgramStart();
        start.launch();
        openText(start);
        int size = ReadingConfig.getInstance().getFontSize();
        int pages = presenter.getBookInfo().getCurrentChapter().getPages().size();
        int firstPage = presenter.getBookInfo().getPageText(presenter.getPageInfo().getStartPosition()).length();
        tapMiddle();
        for (int i = 0; i < 3; i++) {
            tap(control("字号", "A+"));
        }
        // the open chapter is laid out again in the larger font, which the menu shows: more pages, less on the first
        ProgramStart.until(display, () -> !presenter.getPageInfo().isEmpty()
                && presenter.getBookInfo().getCurrentChapter().getPages().size() > pages
                && presenter.getBookInfo().getPageText(presenter.getPageInfo().getStartPosition()).length() < firstPage);
        assertEquals(size + 6, ReadingConfig.getInstance().getFontSize());
        assertTrue(control("字号", String.valueOf(size + 6)).isShown());
        start.screenshot(reader);
        // kept where the next start reads it
        SharedPreferences settings = ReflectionHelpers.getField(ReadingConfig.getInstance(), "prefs");
        assertEquals(ReadingConfig.getInstance().getFontSizeIndex(), settings.getInt("font_size_index_v2", -1));
        for (int i = 0; i < 3; i++) {
            tap(control("字号", "A-"));
        }
        assertEquals(size, ReadingConfig.getInstance().getFontSize());
    }

    @Test
    public void autoReadTurnsThePagesUntilItIsStopped() throws Exception {
        // a text file whose first chapter takes pages, opened from outside
        ProgramStart start = new ProgramStart();
        start.launch();
        openText(start);

        tapMiddle();
        tap(control("自动阅读", "开始"));
        assertFalse(menu.isShowing());
        // the second page comes by itself once the user has waited its time (40 s at most), and auto-read goes on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        ProgramStart.until(display, () -> presenter.getPageInfo().getPageIndex() == 1);
        assertTrue(ReadingConfig.getInstance().isAutoReadEnabled());

        tapMiddle();
        tap(control("自动阅读", "停止"));
        assertFalse(ReadingConfig.getInstance().isAutoReadEnabled());
    }

    @Test
    public void readingAloudGoesOnPageAfterPageUntilItIsStopped() throws Exception {
        ProgramStart start = new ProgramStart();
        start.launch();
        openText(start);
        tapMiddle();
        tap(control("听书", "开始"));
        // the device's speech engine (Robolectric's) answers that it is ready, and is handed the page
        ProgramStart.until(display, () -> ReflectionHelpers.getField(TtsManager.getInstance(), "tts") != null);
        TextToSpeech tts = ReflectionHelpers.getField(TtsManager.getInstance(), "tts");
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // the engine says each page done as soon as it has it: the program's tasks run one by one
        // until the engine has the next page
        for (long end = System.currentTimeMillis() + 60_000; shadowOf(tts).getSpokenTextList().size() < 2
                && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        assertTrue(spoken.get(0), spoken.get(0).contains("更夫敲过第1遍梆子"));
        // the menu, opened, holds the reading: the reader has turned to the second page, the one read on
        tapMiddle();
        ProgramStart.until(display, () -> presenter.getPageInfo().getPageIndex() == 1);
        assertEquals(presenter.getBookInfo().getPageText(presenter.getPageInfo().getStartPosition()), spoken.get(1));

        tap(control("听书", "停止"));
        assertFalse(TtsManager.getInstance().isSpeaking());
        assertFalse(ReadingConfig.getInstance().isAutoReadPaused());
        assertTrue(shadowOf(tts).isStopped());
        ProgramStart.idle();
        assertEquals(2, shadowOf(tts).getSpokenTextList().size());
    }

    @Test
    public void nightShowsThePageInNightColoursAndTurnsBackToTheLastDayTheme() throws Exception {
        open(1003);
        ThemeMode day = ReadingConfig.getInstance().getLastDayTheme();
        tapMiddle();
        tap(find(menu, "夜间"));
        assertTrue(ReadingConfig.getInstance().getThemeStyle() instanceof NightTheme);
        // a tap between the menu's top bar and its bottom panel closes it: the page, on the night's
        // background, its text lighter
        View top = (View) find(menu, "返回").getParent(), bottom = (View) find(menu, "字号").getParent().getParent();
        ProgramStart.tap(display, display.getWidth() / 2f, (top.getBottom() + bottom.getTop()) / 2f);
        ProgramStart.until(display, () -> !menu.isShowing());
        Bitmap page = Bitmap.createBitmap(display.getWidth(), display.getHeight(), Bitmap.Config.ARGB_8888);
        display.draw(new Canvas(page));
        new ProgramStart().screenshot(reader);
        int background = page.getPixel(display.getWidth() / 2, display.getHeight() / 2);
        assertEquals(ReadingConfig.getInstance().getThemeStyle().getBackgroundDrawable() instanceof ColorDrawable
                ? ((ColorDrawable) ReadingConfig.getInstance().getThemeStyle().getBackgroundDrawable()).getColor() : 0, background);
        int text = 0;
        for (int y = 0; y < display.getHeight() / 3; y++) {
            for (int x = 0; x < display.getWidth() / 2; x++) {
                text += Color.red(page.getPixel(x, y)) > Color.red(background) + 48 ? 1 : 0;
            }
        }
        assertTrue("no readable text", text > 100);

        // the menu's button now offers the day, and takes the reader back to it
        tapMiddle();
        tap(find(menu, "日间"));
        assertEquals(day, ReadingConfig.getInstance().getThemeStyle().getMode());
        if (!menu.isShowing()) {
            tapMiddle();
        }
        assertTrue(find(menu, "夜间").isShown());
    }

    @Test
    public void theBookmarkShowsWhetherThePageIsMarked() throws Exception {
        open(1003);
        tapMiddle();
        Bitmap unmarked = icon(find(menu, "书签"));
        tap(find(menu, "书签"));
        ProgramStart.until(display, () -> !presenter.getBookInfo().getBookmarks().isEmpty());
        tapMiddle();
        assertFalse(unmarked.sameAs(icon(find(menu, "删除书签"))));
        new ProgramStart().screenshot(reader);
    }

    /** The control's image as drawn, left of its word. */
    private static Bitmap icon(TextView control) {
        ProgramStart.idle(); // laid out
        Bitmap drawn = Bitmap.createBitmap(control.getCompoundPaddingLeft(), control.getHeight(), Bitmap.Config.ARGB_8888);
        control.draw(new Canvas(drawn));
        return drawn;
    }
}
