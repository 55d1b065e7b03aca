package org.geometerplus.android.fbreader;

import com.meizu.media.ebook.ReadingActivity;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 * Reader action: opens the list of all thoughts of the chapter.
 */
public class ClickTotalBookNoteCountAction extends FBAndroidAction {
    public ClickTotalBookNoteCountAction(ReadingActivity baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        BaseActivity.gotoTotalBookNoteList();
    }
}
