/*
 * Paints a text-chapter page into the slot's bitmap whenever a bitmap is set. It first fills the
 * theme background, then, for a ChapterContext page inside the chapter's page list, rebuilds a
 * ZLTextPage from the page's start position and ad spacing. BitmapPool lays that page out and
 * paints it, and FOOTER draws the page number, chapter name and the shelf prompt.
 */
package com.lanrera.zxbook.reader.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.model.Book;
import com.lanrera.zxbook.reader.model.BookModel;
import com.lanrera.zxbook.reader.model.PageInfo;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.context.ChapterContext;

import org.geometerplus.zlibrary.text.view.ZLTextPage;
import org.geometerplus.zlibrary.text.view.ZLTextParagraphCursor;

/**
 * A page slot of a text chapter: given a bitmap it draws its page there, on the theme's
 * background, with the room its in-page ad keeps.
 */
public class ReadPageImpl extends PageLayout {
    /** Under each page: battery, time, page number of the chapter, and add-to-shelf while not in the shelf. */
    private static final FooterPainter FOOTER = new FooterPainter();

    /**
     * Without a book, getChapter returns only a chapter set explicitly, and the shelf prompt is
     * never drawn.
     */
    public ReadPageImpl() {
    }

    public ReadPageImpl(BookModel book) {
        super(book);
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        super.setBitmap(bitmap);
        if (bitmap == null) {
            return;
        }
        // The canvas draws straight into the given bitmap, overwriting whatever it held.
        Canvas canvas = new Canvas(bitmap);
        // The background is drawn before any check, so an extra page or an unready chapter still
        // gets a clean themed bitmap.
        Drawable background = ReadingConfig.getInstance().getThemeStyle().getBackgroundDrawable();
        background.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        background.draw(canvas);
        // Stops after the background for non-text chapters, missing pages, or an index outside the
        // page list, such as an ad page past the last text page.
        if (!(getChapter() instanceof ChapterContext) || getChapter().getPages() == null || getPageIndex() < 0 || getPageIndex() >= getChapter().getPages().size()) {
            return;
        }
        ChapterContext chapter = (ChapterContext) getChapter();
        if (chapter.getTextModel() == null) {
            return;
        }
        PageInfo info = chapter.getPages().get(getPageIndex());
        ReadPosition start = info.getStartPosition();
        ZLTextPage page = new ZLTextPage();
        // The cursor starts at paragraph 0 of the chapter's model and is then moved to the page's
        // stored start, so layout begins exactly where the page begins.
        page.StartCursor.setCursor(new ZLTextParagraphCursor(chapter.getTextModel(), 0));
        page.moveStartCursor(start.paragraphIndex, start.elementIndex, start.charIndex);
        page.setAdPosInPage(info.getAdPosition());
        // The page's end offset becomes the ad height and its start offset the padding above the
        // ad.
        page.setAdHeight(info.getEndOffset());
        page.setAdTopPadding(info.getStartOffset());
        // preparePage must run before paintPage, because it fills the lines and end cursor that
        // paintPage draws.
        BitmapPool.getInstance().preparePage(page);
        BitmapPool.getInstance().paintPage(canvas, page);
        boolean addToShelf = getBook() instanceof Book && !((Book) getBook()).isInShelf();
        // Page numbers are 1-based: index 0 of a 12-page chapter is shown as page 1 of 12.
        FOOTER.drawFooter(canvas, getPageIndex() + 1, chapter.getPages().size(), addToShelf, chapter.getName());
    }
}
