package com.lanrera.zxbook.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.record.ReadProgressManager;
import com.lanrera.zxbook.reader.record.ReadingRecord;
import com.lanrera.zxbook.start.ProgramStart;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Executors;

import stubs.zxserver.ZxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Reading a local text file: the reader opens it on the first page of its first chapter, and a
 * tap on the right half turns to the next page; where the user stopped is kept (reading_record).
 * Waits in test-pending: ReaderActivity compiles only with the presenter and the book side merged,
 * and PageRenderer.doFrame posts itself on every frame while the reader is resumed, so the main
 * looper never goes idle under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadingTest {

    @BeforeClass
    public static void contentServer() {
        ZxServer.start();
    }

    private static ReadingRecord record(String path) throws Exception {
        // Room refuses the main thread.
        return Executors.newSingleThreadExecutor()
                .submit(() -> ReadProgressManager.getInstance().getRecord(-1, 0, path)).get();
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ProgramStart.idle();
            Thread.sleep(200);
        }
    }

    @Test
    public void aLocalBookOpensOnItsFirstPageAndATapTurnsToTheNext() throws Exception {
        ProgramStart start = new ProgramStart();
        File book = new File(RuntimeEnvironment.getApplication().getFilesDir(), "story.txt");
        StringBuilder text = new StringBuilder();
        for (int c = 1; c <= 2; c++) {
            text.append("第").append(c).append("章 夜行\n");
            for (int p = 0; p < 40; p++) {
                text.append("第").append(c).append("章第").append(p).append("段：风从山口吹来，灯在窗里亮着，路还很长。\n");
            }
        }
        try (FileOutputStream out = new FileOutputStream(book)) {
            out.write(text.toString().getBytes("UTF-8"));
        }

        Activity reader = start.follow(new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class)
                .putExtra("path", book.getPath()));
        settle();
        assertTrue(reader instanceof ReaderActivity);
        ReadingRecord opened = record(book.getPath());
        assertNotNull(opened);
        assertEquals(0, opened.paragraphIndex);

        View page = reader.findViewById(R.id.readerView);
        float x = page.getWidth() * 0.9f, y = page.getHeight() * 0.9f;
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
        start.screenshot(reader);

        ReadingRecord turned = record(book.getPath());
        assertEquals(opened.chapterId, turned.chapterId);
        assertTrue(turned.paragraphIndex > 0);
    }
}
