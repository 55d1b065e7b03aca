package com.lanrera.zxbook.common.card;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.start.ProgramStart;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Executors;

import stubs.zxserver.ZxServer;

import static com.lanrera.zxbook.user.account.UserCentreTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The book card another app reads (content://com.meizu.media.ebook.card/bookRecord): after a book
 * is added to the shelf on its detail page and read, the card is that book, at the chapter read.
 * (Its name column is empty: the reader's BaseReader.saveBookShelfRecord stores the book's path, "" for
 * an online book, as its name.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardProviderTest {
    @BeforeClass
    public static void contentServer() {
        ZxServer.start();
    }

    @After
    public void leave() {
        ProgramStart.closeAll();
    }

    /** The card, asked for as another app does (off the main thread): book id and chapter name of each row. */
    private static String card() throws Exception {
        return Executors.newSingleThreadExecutor().submit(() -> {
            StringBuilder rows = new StringBuilder();
            try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                    .query(Uri.parse("content://com.meizu.media.ebook.card/bookRecord"), null, null, null, null)) {
                while (cursor.moveToNext()) {
                    rows.append(cursor.getLong(cursor.getColumnIndex("bookId"))).append('/')
                            .append(cursor.getString(cursor.getColumnIndex("chapterName"))).append(';');
                }
            }
            return rows.toString();
        }).get();
    }

    @Test
    public void theCardIsTheShelfBookBeingRead() throws Exception {
        ProgramStart start = new ProgramStart();
        start.launch();
        Activity detail = start.follow(new Intent(Intent.ACTION_VIEW, Uri.parse("lanrera://com.lanrera.zxbook/bookdetail?bookId=1002")));
        View page = detail.getWindow().getDecorView();
        ProgramStart.until(page, () -> texts(page).contains("星港来信"));
        // (an earlier test of this process may have shelved it: the shelf database outlives a test)
        if (!texts(page).contains("已在书架")) {
            detail.findViewById(R.id.ll_add_shelf).performClick();
            ProgramStart.until(page, () -> texts(page).contains("已在书架"));
        }
        View read = detail.findViewById(R.id.tv_read);
        read.performClick();
        Activity reader = start.follow(shadowOf(detail).getNextStartedActivity());
        com.lanrera.zxbook.reader.BaseReader presenter = org.robolectric.util.ReflectionHelpers.getField(reader, "reader");
        ProgramStart.until(reader.getWindow().getDecorView(), () -> presenter.getBookInfo() != null && !presenter.getPageInfo().isEmpty());
        ProgramStart.closeAll();
        assertEquals("1002/第一章 信;", card());
    }
}
