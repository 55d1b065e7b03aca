package org.geometerplus.android.fbreader;

import com.meizu.media.ebook.ReadingActivity;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 * Reader action: opens the thoughts on a paragraph (its index is the first parameter).
 */
public class ClickBookNoteCountArea extends FBAndroidAction {
    public ClickBookNoteCountArea(ReadingActivity baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        if (params != null && params.length > 0 && params[0] instanceof Number) {
            BaseActivity.clickBookNoteCount(((Number) params[0]).intValue());
        }
    }
}
