package org.geometerplus.android.fbreader;

import com.meizu.media.ebook.ReadingActivity;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 * Reader action: opens the chapter download list (a DangDang EPUB book downloads the whole book).
 */
public class DownloadAction extends FBAndroidAction {
    public DownloadAction(ReadingActivity baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        if (Reader.BookTextView.isReadingDangEpubBook()) {
            BaseActivity.downloadCurrentDangDangBook();
        } else {
            BaseActivity.gotoDownloadList(1);
        }
    }
}
