package org.geometerplus.android.fbreader;

import com.meizu.media.ebook.ReadingActivity;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 * Reader action: buys the chapter (book) shown on the buy page.
 */
public class BuyBookAction extends FBAndroidAction {
    public BuyBookAction(ReadingActivity baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        BaseActivity.showBuyDialog(false);
    }
}
