/*
 * An action that, when run, makes the hosting reading activity dismiss its menu. Any parameters
 * passed in are ignored.
 */
package org.geometerplus.fbreader.fbreader;

import com.meizu.media.ebook.ReadingActivity;

import org.geometerplus.android.fbreader.FBAndroidAction;

public class HideMenuAction extends FBAndroidAction {

    public HideMenuAction(ReadingActivity baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        BaseActivity.dismissMenu();
    }
}
