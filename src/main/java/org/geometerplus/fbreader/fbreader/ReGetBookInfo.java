/*
 * An action that ignores its parameters and asks the reading activity to fetch book information
 * again through reGetBookInfo, as ReDownloadAction also does.
 */
package org.geometerplus.fbreader.fbreader;

import com.meizu.media.ebook.ReadingActivity;

import org.geometerplus.android.fbreader.FBAndroidAction;

public class ReGetBookInfo extends FBAndroidAction {

    public ReGetBookInfo(ReadingActivity baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }
    
    @Override
    protected void run(Object ...params) {
        BaseActivity.reGetBookInfo();
    }
}
