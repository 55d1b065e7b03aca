/*
 * An action that, when run, calls reGetBookInfo on the reading activity, the same call that
 * ReGetBookInfo makes. Parameters are ignored.
 */
package org.geometerplus.fbreader.fbreader;

import com.meizu.media.ebook.ReadingActivity;

import org.geometerplus.android.fbreader.FBAndroidAction;

public class ReDownloadAction extends FBAndroidAction {

    public ReDownloadAction(ReadingActivity baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        BaseActivity.reGetBookInfo();
    }
}
