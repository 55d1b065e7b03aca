package org.geometerplus.android.fbreader;

import com.meizu.media.ebook.ReadingActivity;

import org.geometerplus.fbreader.fbreader.FBAction;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 * Text-engine core: a reader action that works on the reading screen.
 */
public abstract class FBAndroidAction extends FBAction {
    protected final ReadingActivity BaseActivity;

    protected FBAndroidAction(ReadingActivity baseActivity, FBReaderApp fbreader) {
        super(fbreader);
        BaseActivity = baseActivity;
    }
}
