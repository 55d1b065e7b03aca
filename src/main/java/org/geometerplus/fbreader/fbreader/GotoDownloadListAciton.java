/*
 * An action that ignores its parameters and tells the reading activity to open the download list,
 * always passing the fixed argument 1.
 */
package org.geometerplus.fbreader.fbreader;

import com.meizu.media.ebook.ReadingActivity;

import org.geometerplus.android.fbreader.FBAndroidAction;

public class GotoDownloadListAciton extends FBAndroidAction {

    public GotoDownloadListAciton(ReadingActivity baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        BaseActivity.gotoDownloadList(1);
    }
}
