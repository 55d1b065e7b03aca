package com.lanrera.zxbook.reader;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.model.Book;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.PageInfo;
import com.lanrera.zxbook.reader.render.PageType;
import com.lanrera.zxbook.start.ProgramStart;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.geometerplus.zlibrary.text.view.ZLTextPage;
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
import java.util.List;

import stubs.zxserver.ZxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A text file opened from outside (VIEW, as a file manager hands it on): its page shows the
 * chapter's heading once, a tap turns to its second chapter, and leaving the reader keeps the
 * place: the file opens there again. Its pages are full of text where the server's ad strategy
 * has no in-page ad for local books, and hold an ad slot at the strategy's frequency where it has.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalBookTest {
    @BeforeClass
    public static void contentServer() {
        ZxServer.start();
    }

    @After
    public void leave() {
        ProgramStart.closeAll();
    }

    private static BaseReader presenter(Activity reader) {
        return ReflectionHelpers.getField(reader, "reader");
    }

    /** A text file of the device, handed on with VIEW as a file manager does. */
    private static Intent textFile(String name, String text) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain");
    }

    /** A chapter of the file: its heading, then that many lines of text. */
    private static String chapter(String heading, int lines) {
        StringBuilder text = new StringBuilder(heading).append('\n');
        for (int i = 1; i <= lines; i++) {
            text.append("第").append(i).append("行，雨从屋檐上一滴一滴落在青石板上，巷子尽头的灯还亮着。\n");
        }
        return text.toString();
    }

    /** The reader on its first page, the guide dismissed. */
    private static BaseReader opened(Activity reader) throws Exception {
        BaseReader presenter = presenter(reader);
        ProgramStart.until(null, () -> presenter.getBookInfo() != null && !presenter.getPageInfo().isEmpty());
        reader.findViewById(R.id.iv_guide).performClick();
        return presenter;
    }

    /** A finger's tap on the page's right side, which turns to the next page. */
    private static void turn(View display) {
        float x = display.getWidth() * 0.9f, y = display.getHeight() * 0.75f;
        long now = SystemClock.uptimeMillis();
        display.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        display.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aTextFileShowsEachHeadingOnceAndOpensAgainWhereItWasLeft() throws Exception {
        ProgramStart start = new ProgramStart();
        start.launch(); // the agreement is accepted at the first start
        Intent view = textFile("雨巷.txt", "第一章 雨\n那天的雨下得很大，巷子里只剩他一个人。\n"
                + "第二章 伞\n第二天，门口多了一把旧伞。\n");

        Activity reader = start.follow(view);
        BaseReader presenter = opened(reader);
        Book book = presenter.getBookInfo();
        String page = book.getPageText(presenter.getPageInfo().getStartPosition());
        assertTrue(page, page.contains("那天的雨下得很大"));
        assertEquals(page, page.indexOf("第一章 雨"), page.lastIndexOf("第一章 雨"));
        start.screenshot(reader);

        View display = reader.getWindow().getDecorView();
        ProgramStart.until(display, () -> presenter.isPageAvailable(PageType.NEXT)); // the next chapter is loaded
        turn(display);
        ProgramStart.until(display, () -> book.getPageText(presenter.getPageInfo().getStartPosition()).contains("门口多了一把旧伞"));

        reader.onBackPressed();
        ProgramStart.idle();
        assertTrue(reader.isFinishing());
        ProgramStart.closeAll();

        Activity again = start.follow(view);
        BaseReader reopened = presenter(again);
        ProgramStart.until(null, () -> reopened.getBookInfo() != null && !reopened.getPageInfo().isEmpty());
        assertTrue(reopened.getBookInfo().getPageText(reopened.getPageInfo().getStartPosition()).contains("门口多了一把旧伞"));
    }

    @Test
    public void aTextFilesSecondPageIsFullOfText() throws Exception {
        // the content server's ad strategy has no in-page ad for local books
        ProgramStart start = new ProgramStart();
        start.launch();
        Activity reader = start.follow(textFile("夜雨.txt", chapter("第一章 夜雨", 27) + chapter("第二章 灯", 3) + chapter("第三章 晨", 3)));
        BaseReader presenter = opened(reader);
        View display = reader.getWindow().getDecorView();
        ProgramStart.until(display, () -> presenter.isPageAvailable(PageType.NEXT));
        turn(display);
        ProgramStart.until(display, () -> presenter.getPageInfo().getPageIndex() == 1);
        start.screenshot(reader);
        // the second page shows text from its top to its foot: no blank stretch of a quarter of the screen
        Bitmap shown = Bitmap.createBitmap(display.getWidth(), display.getHeight(), Bitmap.Config.ARGB_8888);
        display.draw(new Canvas(shown));
        int background = Color.red(shown.getPixel(shown.getWidth() / 2, 1));
        int blank = 0, longest = 0;
        for (int y = 0; y < shown.getHeight(); y++) {
            boolean ink = false;
            for (int x = 0; x < shown.getWidth() && !ink; x++) {
                ink = Color.red(shown.getPixel(x, y)) < background - 64;
            }
            blank = ink ? 0 : blank + 1;
            longest = Math.max(longest, blank);
        }
        assertTrue("blank rows: " + longest, longest < shown.getHeight() / 4);
    }

    @Test
    public void inPageAdSlotsComeAtTheFrequencyOfTheServersStrategy() throws Exception {
        // the content server's ad strategy for local books has an in-page stage: a slot after every two pages
        JsonObject strategy = new JsonParser().parse("{\"id\":9,\"bookType\":\"localBook\",\"strategyList\":[{\"type\":\"insertion\","
                + "\"expose\":100,\"stageList\":[{\"positionCode\":\"insertion_page_local\",\"frequencyUnit\":\"page\",\"frequencyValue\":2,"
                + "\"index\":true}]}]}").getAsJsonObject();
        ZxServer.start().store().putAdStrategy(strategy, true);
        try {
            ProgramStart start = new ProgramStart();
            start.launch();
            Activity reader = start.follow(textFile("檐下.txt", chapter("第一章 檐", 2) + chapter("第二章 雨", 2) + chapter("第三章 夜", 60)));
            BaseReader presenter = opened(reader);
            // once the reader has the strategy, a tap turns to chapter 2 and the reader lays out chapter 3
            ProgramStart.until(null, () -> presenter.adController.getAdState().getInsertionPageFrequency(true) == 2);
            View display = reader.getWindow().getDecorView();
            ProgramStart.until(display, () -> presenter.isPageAvailable(PageType.NEXT));
            turn(display);
            Chapter third = presenter.getBookInfo().getChapterByIndex(2);
            ProgramStart.until(display, third::isReady);
            List<PageInfo> pages = third.getPages();
            assertTrue("pages: " + pages.size(), pages.size() > 5);
            for (int i = 0; i < pages.size(); i++) {
                assertEquals("page " + i, i > 0 && (i + 1) % 3 == 0, pages.get(i).getAdPosition() != ZLTextPage.AdPosInPage.NONE);
            }
        } finally {
            ZxServer.start().store().putAdStrategy(strategy, false);
        }
    }
}
