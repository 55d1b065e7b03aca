/*
 * Signs in a guest against the local server and reads chapters of one book through the BookManager
 * singleton, always on the worker thread. It reads a free chapter, reads a priced chapter with and
 * without preview allowed, and then checks that only the free chapter is in the downloaded list.
 */
package com.lanrera.zxbook.book;

import com.lanrera.zxbook.ZxTestBase;
import com.lanrera.zxbook.book.content.Content;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The reader's chapter texts through BookManager: a free chapter is fetched and kept as downloaded;
 * a chapter to be bought shows only its preview, or is refused where no preview is allowed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BookManagerTest extends ZxTestBase {
    @Test
    public void aFreeChapterIsKeptAndABoughtOneIsOnlyPreviewed() throws Exception {
        long reader = signIn();
        BookManager books = BookManager.getInstance();

        // The last argument false still returns the full text here, because this chapter needs no
        // purchase.
        Content free = onWorker(() -> books.getChapter(reader, 1001, 100101, false));
        assertFalse(free.isPreview());
        assertTrue(free.getContent().startsWith("清晨的雾还没散"));
        assertEquals(Collections.singletonList(100101L), onWorker(() -> books.getDownloadedChapterIds(reader, 1001, null, false)));

        // For the priced chapter, true gives preview content, while false (below) is refused.
        Content preview = onWorker(() -> books.getChapter(reader, 1001, 100103, true));
        assertTrue(preview.isPreview());
        assertTrue(preview.getContent().startsWith("渡口的船家要三文钱"));
        try {
            onWorker(() -> books.getChapter(reader, 1001, 100103, false));
            fail("a chapter to be bought is not read whole");
        } catch (java.util.concurrent.ExecutionException e) {
            // Future.get wraps whatever the callable threw in an ExecutionException, so the
            // BookException and its code are taken from the cause.
            assertEquals(4500, ((BookException) e.getCause()).getCode());
        }
        // Neither the preview nor the refused read added anything to the downloaded list.
        assertEquals(Collections.singletonList(100101L), onWorker(() -> books.getDownloadedChapterIds(reader, 1001, null, false)));
    }
}
