package com.lanrera.zxbook.reader;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.lanrera.android.utils.AppUtils;
import com.lanrera.zxbook.reader.chapter.processor.TextChapterProcessor;
import com.lanrera.zxbook.reader.config.AnimationType;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.model.PageInfo;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.local.LocalBook;
import com.lanrera.zxbook.reader.model.context.ChapterContext;
import com.lanrera.zxbook.reader.page.PageListener;
import com.lanrera.zxbook.reader.render.ReadPageImpl;

import org.geometerplus.zlibrary.text.view.ZLTextPage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules the reader's paging rests on: a chapter's text is laid out into pages that follow on
 * each other from the title to the end of the text, blank lines dropped, with an in-page ad slot
 * on every page the interval names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChapterPagingTest {

    /** Serves one chapter's text, as the online processor does from the content server. */
    static class TextProcessor extends TextChapterProcessor<LocalBook, ChapterContext> {
        final String text;

        TextProcessor(String text) {
            this.text = text;
        }

        @Override
        protected String loadChapterText(long version, LocalBook model, ChapterContext chapterContext) {
            return text;
        }

        @Override
        protected boolean isPreview(ChapterContext chapterContext) {
            return false;
        }
    }

    @Before
    public void setUp() {
        AppUtils.init(RuntimeEnvironment.getApplication());
        // in-page ad slots are laid out in the turn modes that show them (not up-down)
        ReadingConfig.getInstance().setAnimation(AnimationType.SLIDE);
    }

    private static String chapterText(int paragraphs) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < paragraphs; i++) {
            text.append("第").append(i).append("段，").append("天色渐晚，他沿着河岸一直走到了镇子的尽头。").append("\r\n");
            if (i % 3 == 0) {
                text.append("   \n\n");
            }
        }
        return text.toString();
    }

    @Test
    public void pagesFollowOnEachOtherFromTitleToEnd() throws Exception {
        ChapterContext chapter = new ChapterContext(7, "第一章 河岸");
        chapter.setPageListener(new PageListener(2, 0));
        new TextProcessor(chapterText(120)).processChapter(1, new LocalBook("/sdcard/a.txt"), chapter);

        // the title paragraph and the 120 lines that are not blank
        assertEquals(121, chapter.getTextModel().getParagraphsNumber());
        List<PageInfo> pages = chapter.getPages();
        assertTrue("pages: " + pages.size(), pages.size() > 2);
        ReadPosition first = pages.get(0).getStartPosition();
        assertEquals(7, first.chapterId);
        assertEquals(0, first.paragraphIndex);
        for (int i = 1; i < pages.size(); i++) {
            assertTrue(pages.get(i).getStartPosition().compareTo(pages.get(i - 1).getEndPosition()) > 0);
            assertTrue(pages.get(i).getStartPosition().compareTo(pages.get(i - 1).getStartPosition()) > 0);
        }
        assertEquals(120, pages.get(pages.size() - 1).getEndPosition().paragraphIndex);
        // an ad slot on page indexes 2, 5, 8 ... (every third page), none elsewhere
        for (int i = 0; i < pages.size(); i++) {
            boolean slot = i > 0 && (i + 1) % 3 == 0;
            if (slot) {
                assertNotEquals("page " + i, ZLTextPage.AdPosInPage.NONE, pages.get(i).getAdPosition());
            } else {
                assertEquals("page " + i, ZLTextPage.AdPosInPage.NONE, pages.get(i).getAdPosition());
            }
        }
        // a position inside the chapter falls on the page whose range holds it
        ReadPosition middle = pages.get(2).getStartPosition();
        assertEquals(2, chapter.getPageIndexOf(middle));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPageSlotDrawsItsPageOnTheThemeBackground() throws Exception {
        ChapterContext chapter = new ChapterContext(8, "第二章");
        chapter.setPageListener(new PageListener(2, 0));
        new TextProcessor(chapterText(40)).processChapter(1, new LocalBook("/sdcard/a.txt"), chapter);

        ReadPageImpl slot = new ReadPageImpl();
        slot.setChapter(chapter);
        slot.setPageIndex(0);
        slot.setStartPosition(chapter.getPositionAt(0));
        ReadingConfig config = ReadingConfig.getInstance();
        Bitmap bitmap = Bitmap.createBitmap(config.getWindowWidth(), config.getWindowHeight(), Bitmap.Config.ARGB_8888);
        slot.setBitmap(bitmap);

        int background = bitmap.getPixel(1, 1);
        assertEquals(0xFF, Color.alpha(background));
        int inked = 0;
        for (int y = config.getPaddingTop(); y < bitmap.getHeight() / 2; y += 2) {
            for (int x = config.getPaddingLeft(); x < bitmap.getWidth() - config.getPaddingLeft(); x += 2) {
                if (bitmap.getPixel(x, y) != background) {
                    inked++;
                }
            }
        }
        assertTrue("text pixels: " + inked, inked > 100);
    }
}
