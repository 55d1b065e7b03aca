/*
 * An action that, when run, asks the reading activity to show its paging progress. It ignores its
 * parameters.
 */
package org.geometerplus.fbreader.fbreader;

import com.meizu.media.ebook.ReadingActivity;

import org.geometerplus.android.fbreader.FBAndroidAction;

public class ShowPagingAction extends FBAndroidAction {
    public ShowPagingAction(ReadingActivity baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }
    @Override
    protected void run(Object... params){
        BaseActivity.showPagingProgress();
    }
}
