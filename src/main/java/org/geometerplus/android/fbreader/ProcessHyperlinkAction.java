/*
 * Turns the first action parameter, when it is a String, into a view intent for that URI and
 * starts whichever installed activity handles it.
 */
package org.geometerplus.android.fbreader;

import com.meizu.media.ebook.ReadingActivity;
import android.content.Intent;
import android.net.Uri;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 * Reader action: opens a link (the first parameter) of the text in the browser.
 */
public class ProcessHyperlinkAction extends FBAndroidAction {
    public ProcessHyperlinkAction(ReadingActivity baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        // No parameters, or a first parameter of any other type, makes the action do nothing.
        if (params != null && params.length > 0 && params[0] instanceof String) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) params[0]));
            // resolveActivity returns null when no installed app handles the URI; the link is then
            // left alone instead of calling startActivity, which would throw
            // ActivityNotFoundException.
            if (intent.resolveActivity(BaseActivity.getPackageManager()) != null) {
                BaseActivity.startActivity(intent);
            }
        }
    }
}
