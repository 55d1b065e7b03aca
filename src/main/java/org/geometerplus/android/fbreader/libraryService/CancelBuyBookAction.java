/*
 * Passes the cancel of a purchase to the reading screen's cancelBuyAction; the action reads no
 * parameters and keeps no state of its own.
 */
package org.geometerplus.android.fbreader.libraryService;

import com.meizu.media.ebook.ReadingActivity;

import org.geometerplus.android.fbreader.FBAndroidAction;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 * Reader action: leaves the buy page without buying.
 */
public class CancelBuyBookAction extends FBAndroidAction {
    public CancelBuyBookAction(ReadingActivity baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        BaseActivity.cancelBuyAction();
    }
}
