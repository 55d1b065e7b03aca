/*
 * A reader action that hands each run to the reading activity's clickAddBookComment.
 */
package org.geometerplus.android.fbreader;

import com.meizu.media.ebook.ReadingActivity;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 * Reader action: opens writing a comment on the book.
 */
public class ClickAddCommentAction extends FBAndroidAction {
    public ClickAddCommentAction(ReadingActivity baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    /**
     * params are ignored, so every run opens the same comment entry.
     */
    @Override
    protected void run(Object... params) {
        BaseActivity.clickAddBookComment();
    }
}
