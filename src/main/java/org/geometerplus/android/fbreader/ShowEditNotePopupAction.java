/*
 * Passes a highlight record, given as the first action parameter, to the reading screen's note
 * editor panel; a missing parameter or one of another type leaves the action doing nothing.
 */
package org.geometerplus.android.fbreader;

import com.meizu.media.ebook.ReadingActivity;
import com.meizu.media.ebook.data.BookThoughtData;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 * Reader action: opens the note of a highlight (the first parameter) for editing.
 */
public class ShowEditNotePopupAction extends FBAndroidAction {
    public ShowEditNotePopupAction(ReadingActivity baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        // The instanceof check also rejects a null first parameter.
        if (params != null && params.length > 0 && params[0] instanceof BookThoughtData) {
            BaseActivity.showEditNotePanel((BookThoughtData) params[0]);
        }
    }
}
