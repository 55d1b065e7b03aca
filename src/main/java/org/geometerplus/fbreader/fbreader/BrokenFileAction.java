/*
 * An action that, when run, has the hosting reading activity handle a broken book file through
 * brokenFile(). Any parameters are ignored.
 */
package org.geometerplus.fbreader.fbreader;

import com.meizu.media.ebook.ReadingActivity;

import org.geometerplus.android.fbreader.FBAndroidAction;

public class BrokenFileAction extends FBAndroidAction {

    public BrokenFileAction(ReadingActivity baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        BaseActivity.brokenFile();
    }
}
