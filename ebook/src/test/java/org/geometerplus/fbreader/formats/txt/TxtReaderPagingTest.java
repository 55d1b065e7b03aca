/*
 * Builds a three-chapter TXT book by feeding chapter titles and lines to TxtReader's handlers,
 * keeping the same text in expected. It then lays the model's text out page by page with one fixed
 * layout. The test checks the table of contents and that the pages' joined text, stripped of
 * whitespace, equals expected. It also checks that a page rebuilt from its kept start position
 * ends where the first layout did. readBook runs before the test and sets model, expected and
 * layout, which pageAll and textOf then share.
 */
package org.geometerplus.fbreader.formats.txt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.TextBuildTraverser;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPage;
import org.geometerplus.zlibrary.text.view.ZLTextPageLayout;
import org.geometerplus.zlibrary.text.view.ZLTextParagraphCursor;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A TXT book read by TxtReader into a book model is laid out into pages that cover its text once,
 * and a page's kept start position lays the same page out again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TxtReaderPagingTest {
    private BookModel model;
    /**
     * Each title and line is kept in the order fed, each with a newline; only its non-whitespace
     * characters are compared.
     */
    private final StringBuilder expected = new StringBuilder();
    private ZLTextPageLayout layout;

    @Before
    public void readBook() throws Exception {
        TxtFile file = new TxtFile(7, "book", "/sdcard/book.txt", true);
        model = new BookModel(new TxtBook(file));
        TxtReader reader = new TxtReader(file.getPath(), model);
        // The calls keep one order: startReadDocument, then for each chapter its title followed by
        // its 30 lines, then endDocument.
        reader.startReadDocument();
        for (int chapter = 1; chapter <= 3; chapter++) {
            String title = "第" + chapter + "章 开始";
            reader.newChapterHandler(title);
            expected.append(title).append('\n');
            for (int i = 0; i < 30; i++) {
                String line = "这是第" + chapter + "章的第" + i + "段，some words here。";
                reader.contentDataHandler(line);
                expected.append(line).append('\n');
            }
        }
        reader.endDocument();
        Paint paint = new Paint();
        paint.setTextSize(30);
        // Text size and page area stay fixed, so the rebuilt page is laid out under the same
        // conditions as the first pass.
        layout = new ZLTextPageLayout(paint, 600, 800, 6, 12);
    }

    /**
     * Starts at paragraph 0 and lays out pages one after another, each starting at the previous
     * page's EndCursor, until a page ends at the end of the text. The assertion fails on a page
     * that makes no progress instead of looping forever.
     */
    private List<ZLTextPage> pageAll(ZLTextModel text) {
        List<ZLTextPage> pages = new ArrayList<>();
        ZLTextWordCursor start = new ZLTextWordCursor(new ZLTextParagraphCursor(text, 0));
        while (true) {
            ZLTextPage page = new ZLTextPage();
            page.StartCursor.setCursor(start);
            layout.preparePage(page);
            pages.add(page);
            if (page.EndCursor.isEndOfText()) {
                return pages;
            }
            assertTrue("a page moves on", page.EndCursor.compareTo(page.StartCursor) > 0);
            start = page.EndCursor;
        }
    }

    /**
     * EndCursor points just past the page, so a copy is moved back to the page's last word. When
     * the page ends exactly at a paragraph start, the copy first goes to the end of the previous
     * paragraph, then one word back.
     */
    private String textOf(ZLTextModel text, ZLTextPage page) {
        ZLTextWordCursor end = new ZLTextWordCursor(page.EndCursor);
        if (!end.isEndOfText()) {
            if (end.isStartOfParagraph()) {
                end.previousParagraph();
                end.moveToParagraphEnd();
            }
        }
        end.previousWord();
        TextBuildTraverser traverser = new TextBuildTraverser(text);
        traverser.traverse(page.StartCursor, end);
        return traverser.getText();
    }

    @Test
    public void pagesCoverTheTextAndAKeptPositionGivesThePageAgain() {
        ZLTextModel text = model.getTextModel();
        List<TOCTree> chapters = model.TOCTree.subTrees();
        assertEquals(3, chapters.size());
        assertEquals("第2章 开始", chapters.get(1).getText());
        // An anonymous TextBuildTraverser runs traverse in its initializer from element 0 to
        // element 100 of the paragraph the second table-of-contents entry refers to. The text
        // gathered must be that title.
        assertEquals("第2章 开始", new TextBuildTraverser(text) {{
            int p = chapters.get(1).getReference().ParagraphIndex;
            traverse(new ZLTextFixedPosition(p, 0, 0), new ZLTextFixedPosition(p, 100, 0));
        }}.getText());

        List<ZLTextPage> pages = pageAll(text);
        assertTrue(pages.size() > 3);
        StringBuilder all = new StringBuilder();
        for (ZLTextPage page : pages) {
            assertFalse(page.LineInfos.isEmpty());
            String pageText = textOf(text, page);
            all.append(pageText);
            // The join follows the kind of break: a page cut inside a paragraph gets a space, a
            // page ending at a paragraph start gets a newline, and the last page gets nothing.
            if (!page.EndCursor.isStartOfParagraph() && !page.EndCursor.isEndOfText()) {
                all.append(' ');
            } else if (!page.EndCursor.isEndOfText()) {
                all.append('\n');
            }
        }
        // Whitespace is dropped on both sides, so spaces, line breaks and page breaks do not
        // count; only the characters and their order must match.
        String normalized = all.toString().replaceAll("\\s+", "");
        String expectedText = expected.toString().replaceAll("\\s+", "");
        assertTrue(normalized.startsWith(expectedText.substring(0, 20)));
        assertEquals(expectedText, normalized.replace("\n", ""));

        // Page index 2 exists because more than three pages were asserted. A new page starts at
        // paragraph 0, and moveStartCursor moves it to the kept paragraph, element and char.
        // preparePage must then give the same start, end and text.
        ZLTextPage kept = pages.get(2);
        ZLTextFixedPosition position = new ZLTextFixedPosition(kept.StartCursor);
        ZLTextPage again = new ZLTextPage();
        again.StartCursor.setCursor(new ZLTextParagraphCursor(text, 0));
        again.moveStartCursor(position.ParagraphIndex, position.ElementIndex, position.CharIndex);
        layout.preparePage(again);
        assertTrue(again.StartCursor.samePositionAs(kept.StartCursor));
        assertTrue(again.EndCursor.samePositionAs(kept.EndCursor));
        assertEquals(textOf(text, kept), textOf(text, again));
    }
}
