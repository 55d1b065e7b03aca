package org.geometerplus.android.fbreader;

import com.meizu.media.ebook.ReadingActivity;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 * Reader action: shows the panel of actions on the selected text.
 */
public class SelectionShowPanelAction extends FBAndroidAction {
    public SelectionShowPanelAction(ReadingActivity baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        BaseActivity.showSelectionPanel(params);
    }
}
