/*
 * An action that ignores its parameters and has the hosting reading activity open its settings
 * through startSetting.
 */
package org.geometerplus.fbreader.fbreader;

import com.meizu.media.ebook.ReadingActivity;

import org.geometerplus.android.fbreader.FBAndroidAction;

public class StartSettingAction extends FBAndroidAction {

    public StartSettingAction(ReadingActivity baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        BaseActivity.startSetting();
    }
}
