package com.lanrera.zxbook.reader;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.detail.BookDetailActivity;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.render.PageType;
import com.lanrera.zxbook.start.ProgramStart;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import stubs.zxserver.ZxServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The purchase bar in the reader: paging from a free chapter into one with a price that the
 * reader hasn't bought shows the bar with the chapter's price. 山海行记 (1001) charges by
 * chapter; its first two chapters are free, the third costs 12 coins.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseBarTest {
    private static final long BOOK = 1001;

    @BeforeClass
    public static void contentServer() {
        ZxServer.start();
    }

    @After
    public void leave() {
        ProgramStart.closeAll();
    }

    /** Taps the page's right side once the reader has the next page ready (it loads the next chapter first). */
    private static void tapRight(BaseReader presenter, View display) throws Exception {
        ProgramStart.until(display, () -> presenter.isPageAvailable(PageType.NEXT));
        float x = display.getWidth() * 0.9f, y = display.getHeight() * 0.75f;
        long now = SystemClock.uptimeMillis();
        display.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        display.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The chapter of the page on screen; 0 while none is (a chapter being opened). */
    private static long chapter(BaseReader presenter) {
        ReadPosition start = presenter.getPageInfo().getStartPosition();
        return start == null ? 0 : start.chapterId;
    }

    @Test
    public void pagingIntoAPaidChapterShowsThePurchaseBarWithItsPrice() throws Exception {
        ProgramStart start = new ProgramStart();
        Activity main = start.launch();
        BookDetailActivity.start(main, BOOK, "test");
        Activity detail = start.follow(shadowOf(main).getNextStartedActivity());
        View read = detail.findViewById(R.id.tv_read);
        ProgramStart.until(null, () -> read.isEnabled() && ReflectionHelpers.getField(detail, "chargeBean") != null);
        read.performClick();
        Activity reader = start.follow(shadowOf(detail).getNextStartedActivity());
        BaseReader presenter = ReflectionHelpers.getField(reader, "reader");
        ProgramStart.until(null, () -> presenter.getBookInfo() != null && !presenter.getPageInfo().isEmpty());
        reader.findViewById(R.id.iv_guide).performClick();
        View display = reader.getWindow().getDecorView();

        tapRight(presenter, display);
        ProgramStart.until(display, () -> chapter(presenter) == 100102);
        tapRight(presenter, display);
        ProgramStart.until(display, () -> chapter(presenter) == 100103);

        View bar = reader.findViewById(R.id.purchaseView);
        ProgramStart.until(display, bar::isShown);
        TextView price = ReflectionHelpers.getField(bar, "price");
        assertEquals("本章价格：12 书币", price.getText().toString());
        start.screenshot(reader);
    }
}
