package org.geometerplus.android.fbreader;

import com.meizu.media.ebook.ReadingActivity;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 * Reader action: opens a book recommended on the last page (its id is the first parameter).
 */
public class ClickRecommendAction extends FBAndroidAction {
    public ClickRecommendAction(ReadingActivity baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        if (params != null && params.length > 0 && params[0] instanceof Number) {
            BaseActivity.clickRecommend(((Number) params[0]).longValue());
        }
    }
}
