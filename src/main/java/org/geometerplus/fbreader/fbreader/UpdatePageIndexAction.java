/*
 * An action that, when run, has the reading activity refresh its reading progress through
 * updateReadingProgress. Parameters are ignored.
 */
package org.geometerplus.fbreader.fbreader;

import com.meizu.media.ebook.ReadingActivity;

import org.geometerplus.android.fbreader.FBAndroidAction;

public class UpdatePageIndexAction extends FBAndroidAction {

    public UpdatePageIndexAction(ReadingActivity baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        BaseActivity.updateReadingProgress();
    }
}
