package com.lanrera.zxbook.reader;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.start.ProgramStart;
import com.lanrera.zxbook.utils.PreferenceUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;


import stubs.zxserver.ZxServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The purchase bar in the reader, opened at a chapter as the catalog and links open it (the
 * agreement was accepted at the first start): a chapter with a price the reader hasn't bought
 * shows the bar with the chapter's price over its preview. 星港来信 (1002) charges by chapter; its second chapter costs 10 coins, 5 at the book's
 * half-price discount.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseBarTest {
    @BeforeClass
    public static void contentServer() {
        ZxServer.start();
    }

    @After
    public void leave() {
        ProgramStart.closeAll();
    }

    @Test
    public void aPaidChapterShowsThePurchaseBarWithItsPrice() throws Exception {
        ProgramStart start = new ProgramStart();
        PreferenceUtil.putBoolean("agreement_accepted", true); // accepted at the first start
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ReaderActivity.startAtChapter(host, 1002, 100202, 0);
        Activity reader = start.follow(shadowOf(host).getNextStartedActivity());
        BaseReader presenter = ReflectionHelpers.getField(reader, "reader");
        ProgramStart.until(null, () -> presenter.getBookInfo() != null && !presenter.getPageInfo().isEmpty());
        assertEquals(100202, presenter.getPageInfo().getStartPosition().chapterId);

        View bar = reader.findViewById(R.id.purchaseView);
        ProgramStart.until(null, bar::isShown);
        TextView price = ReflectionHelpers.getField(bar, "price");
        assertEquals("本章价格：5 书币", price.getText().toString());
        start.screenshot(reader);
    }
}
