/*
 * Reads the selected text from the reader's text view, clears the selection, and puts the text on
 * the system clipboard as plain text, then repaints the page.
 */
package org.geometerplus.android.fbreader;

import com.meizu.media.ebook.ReadingActivity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 * Reader action: copies the selected text to the clipboard and clears the selection.
 */
public class SelectionCopyAction extends FBAndroidAction {
    public SelectionCopyAction(ReadingActivity baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        String text = Reader.getTextView().getCurSelectedText();
        // The selection is cleared before the empty check, so an empty selection is still
        // dismissed.
        Reader.getTextView().clearSelection();
        if (text.isEmpty()) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) BaseActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip gets a null label; only its text is used.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        // Repainting redraws the page after the selection has been cleared.
        Reader.getViewWidget().repaint();
    }
}
