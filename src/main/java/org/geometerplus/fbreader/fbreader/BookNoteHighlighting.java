/*
 * Wraps a stored note (BookThoughtData) as a text-view highlighting. The note's paragraph and
 * element coordinates become fixed start and end positions for the superclass. The note object is
 * kept so callers can get it back through getBookNote. The highlight always paints a white
 * background.
 */
package org.geometerplus.fbreader.fbreader;

import com.meizu.media.ebook.data.BookThoughtData;

import org.geometerplus.fbreader.book.IBookCollection;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary.text.view.ZLTextSimpleHighlighting;
import org.geometerplus.zlibrary.text.view.ZLTextView;

public final class BookNoteHighlighting extends ZLTextSimpleHighlighting {

    final IBookCollection bookCollection;

    /**
     * The character offset is fixed at 0, so the highlight starts at the beginning of
     * startElement.
     */
    private static ZLTextPosition startPosition(BookThoughtData bookThought) {
        return new ZLTextFixedPosition(bookThought.startParagraph, bookThought.startElement, 0);
    }

    /**
     * Unlike the start, the end keeps the note's endChar, so the highlight can stop partway
     * through an element.
     */
    private static ZLTextPosition endPosition(BookThoughtData bookThought) {
        return new ZLTextFixedPosition(bookThought.endParagraph, bookThought.endElement, bookThought.endChar);
    }

    final BookThoughtData bookThought;

    BookNoteHighlighting(ZLTextView view,
                         IBookCollection bookCollection,
                         BookThoughtData bookThought) {
        // The positions come from static helpers because arguments to super() cannot read instance
        // fields, which are not assigned until the next lines.
        super(view, startPosition(bookThought), endPosition(bookThought));
        this.bookCollection = bookCollection;
        this.bookThought = bookThought;
    }

    @Override
    public ZLColor getBackgroundColor() {
        return new ZLColor(255,255,255);
    }

    public BookThoughtData getBookNote() {
        return bookThought;
    }
}
