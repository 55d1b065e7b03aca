package org.geometerplus.android.fbreader;

import com.meizu.media.ebook.ReadingActivity;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 * Reader action: switches paying the next chapters from the account on or off.
 */
public class AutoDeductAction extends FBAndroidAction {
    public AutoDeductAction(ReadingActivity baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        BaseActivity.autoDeduct();
    }
}
