package com.lanrera.zxbook.reader;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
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

import stubs.zxserver.ZxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader's menu, opened by a tap on the page's middle: its font size lays the page out again
 * and is kept for the next start; auto-read turns the pages by itself until stopped (a local
 * book; of the online ones only the limited-free may be read automatically); reading aloud
 * speaks the page until stopped.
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
        float x = display.getWidth() / 2f, y = display.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        display.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        display.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ProgramStart.until(display, menu::isShowing);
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
    public void aLargerFontLaysThePageOutAgainAndIsKept() throws Exception {
        open(1003);
        int size = ReadingConfig.getInstance().getFontSize();
        Object laidOut = presenter.getBookInfo().getCurrentChapter().getPages().get(0);
        tapMiddle();
        for (int i = 0; i < 3; i++) {
            control("字号", "A+").performClick();
        }
        // the chapter is laid out again in the larger font, which the menu shows
        ProgramStart.until(display, () -> !presenter.getPageInfo().isEmpty()
                && presenter.getBookInfo().getCurrentChapter().getPages().get(0) != laidOut);
        assertEquals(size + 6, ReadingConfig.getInstance().getFontSize());
        assertTrue(control("字号", String.valueOf(size + 6)).isShown());
        new ProgramStart().screenshot(reader);
        // kept where the next start reads it
        SharedPreferences settings = ReflectionHelpers.getField(ReadingConfig.getInstance(), "prefs");
        assertEquals(ReadingConfig.getInstance().getFontSizeIndex(), settings.getInt("font_size_index_v2", -1));
        for (int i = 0; i < 3; i++) {
            control("字号", "A-").performClick();
        }
        assertEquals(size, ReadingConfig.getInstance().getFontSize());
    }

    @Test
    public void autoReadTurnsThePagesUntilItIsStopped() throws Exception {
        // a text file whose first chapter takes pages, opened from outside
        ProgramStart start = new ProgramStart();
        start.launch();
        StringBuilder text = new StringBuilder("第一章 一更\n");
        for (int i = 1; i <= 20; i++) {
            text.append("更夫敲过第").append(i).append("遍梆子，街上的灯一盏一盏暗了下去。\n");
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "三更.txt");
        Files.write(file.toPath(), text.append("第二章 二更\n二更时起了风。\n").toString().getBytes(StandardCharsets.UTF_8));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        reader = start.follow(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain"));
        opened();

        tapMiddle();
        control("自动阅读", "开始").performClick();
        assertFalse(menu.isShowing());
        // the second page comes by itself, and auto-read goes on
        ProgramStart.until(display, () -> presenter.getPageInfo().getPageIndex() == 1);
        assertTrue(ReadingConfig.getInstance().isAutoReadEnabled());

        tapMiddle();
        control("自动阅读", "停止").performClick();
        assertFalse(ReadingConfig.getInstance().isAutoReadEnabled());
    }

    @Test
    public void readingAloudSpeaksThePageUntilItIsStopped() throws Exception {
        open(1006); // 古城旧案, whose first chapter is free
        tapMiddle();
        control("听书", "开始").performClick();
        // the device's speech engine (Robolectric's) answers that it is ready, and is handed the page
        ProgramStart.until(display, () -> ReflectionHelpers.getField(TtsManager.getInstance(), "tts") != null);
        TextToSpeech tts = ReflectionHelpers.getField(TtsManager.getInstance(), "tts");
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ProgramStart.until(display, () -> shadowOf(tts).getSpokenTextList().size() > 0);
        assertTrue(shadowOf(tts).getSpokenTextList().get(0), shadowOf(tts).getSpokenTextList().get(0).contains("车票上的字迹已经模糊"));

        tapMiddle();
        control("听书", "停止").performClick();
        assertFalse(TtsManager.getInstance().isSpeaking());
        assertFalse(ReadingConfig.getInstance().isAutoReadPaused());
        assertTrue(shadowOf(tts).isStopped());
    }

    @Test
    public void nightTurnsBackToTheLastDayTheme() throws Exception {
        open(1003);
        ThemeMode day = ReadingConfig.getInstance().getLastDayTheme();
        tapMiddle();
        find(menu, "夜间").performClick();
        assertTrue(ReadingConfig.getInstance().getThemeStyle() instanceof NightTheme);
        // the button now offers the day, and takes the reader back to it
        if (!menu.isShowing()) {
            tapMiddle();
        }
        find(menu, "日间").performClick();
        assertEquals(day, ReadingConfig.getInstance().getThemeStyle().getMode());
        if (!menu.isShowing()) {
            tapMiddle();
        }
        assertTrue(find(menu, "夜间").isShown());
    }
}
