package org.geometerplus.android.fbreader;

import com.meizu.media.ebook.ReadingActivity;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 * Reader action: hides the panel of actions on the selected text.
 */
public class SelectionHidePanelAction extends FBAndroidAction {
    public SelectionHidePanelAction(ReadingActivity baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        BaseActivity.hideSelectionPanel();
    }
}
