/*
 * An action that records a coin-deposit click stat and then opens the coin purchase screen for a
 * result, so the reading activity can react when it returns.
 */
package org.geometerplus.fbreader.fbreader;

import android.content.Intent;

import com.meizu.media.ebook.ReadingActivity;
import com.meizu.media.ebook.activity.CoinComboActivity;
import com.meizu.media.ebook.util.StatsUtils;

import org.geometerplus.android.fbreader.FBAndroidAction;

public class RechargeAction extends FBAndroidAction {
    public RechargeAction(ReadingActivity baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }
    @Override
    protected void run(Object... params) {
        StatsUtils.onBookCoinDepositClick(3);
        // The stats event is recorded before the screen opens.
        Intent intent = new Intent(BaseActivity , CoinComboActivity.class);
        intent.putExtra("jump_type", 2);
        intent.putExtra("toolbar_mode", 3);
        // The REQUSET_DEPOSIT request code lets the activity's result handler recognise the return
        // from this screen.
        BaseActivity.startActivityForResult(intent,ReadingActivity.REQUSET_DEPOSIT);
    }
}
