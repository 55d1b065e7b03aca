/*
 * Hands the whole action to the reading screen's openCatalog; no parameters are read.
 */
package org.geometerplus.android.fbreader;

import com.meizu.media.ebook.ReadingActivity;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 * Reader action: opens the table of contents.
 */
public class ShowTOCAction extends FBAndroidAction {
    public ShowTOCAction(ReadingActivity baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        BaseActivity.openCatalog();
    }
}
