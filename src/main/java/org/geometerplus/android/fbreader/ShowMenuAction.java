package org.geometerplus.android.fbreader;

import com.meizu.media.ebook.ReadingActivity;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 * Reader action: opens the reading menu, or closes it when it is open.
 */
public class ShowMenuAction extends FBAndroidAction {
    public ShowMenuAction(ReadingActivity baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        if (BaseActivity.showingMenu()) {
            BaseActivity.dismissMenu();
        } else {
            BaseActivity.showMenu();
        }
    }
}
