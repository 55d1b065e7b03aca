package com.lanrera.zxbook.reader;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.model.Book;
import com.lanrera.zxbook.reader.render.PageType;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A text file opened from outside (VIEW, as a file manager hands it on): its page shows the
 * chapter's heading once, a tap turns to its second chapter, and leaving the reader keeps the
 * place: the file opens there again.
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

    @Test
    public void aTextFileShowsEachHeadingOnceAndOpensAgainWhereItWasLeft() throws Exception {
        ProgramStart start = new ProgramStart();
        start.launch(); // the agreement is accepted at the first start
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "雨巷.txt");
        Files.write(file.toPath(), ("第一章 雨\n那天的雨下得很大，巷子里只剩他一个人。\n"
                + "第二章 伞\n第二天，门口多了一把旧伞。\n").getBytes(StandardCharsets.UTF_8));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain");

        Activity reader = start.follow(view);
        BaseReader presenter = presenter(reader);
        ProgramStart.until(null, () -> presenter.getBookInfo() != null && !presenter.getPageInfo().isEmpty());
        reader.findViewById(R.id.iv_guide).performClick();
        Book book = presenter.getBookInfo();
        String page = book.getPageText(presenter.getPageInfo().getStartPosition());
        assertTrue(page, page.contains("那天的雨下得很大"));
        assertEquals(page, page.indexOf("第一章 雨"), page.lastIndexOf("第一章 雨"));
        start.screenshot(reader);

        View display = reader.getWindow().getDecorView();
        ProgramStart.until(display, () -> presenter.isPageAvailable(PageType.NEXT)); // the next chapter is loaded
        float x = display.getWidth() * 0.9f, y = display.getHeight() * 0.75f;
        long now = SystemClock.uptimeMillis();
        display.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        display.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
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
}
