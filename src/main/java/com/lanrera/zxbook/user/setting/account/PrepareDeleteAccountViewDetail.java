/*
 * Text view that lists the coins and gift coins of an account under removal, one per line.
 */
package com.lanrera.zxbook.user.setting.account;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * What the account still holds and will lose with it.
 */
public class PrepareDeleteAccountViewDetail extends TextView {
    public PrepareDeleteAccountViewDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(DeleteAccountPrepareInfo info) {
        // Locale.CHINA fixes the number format, so %d prints the same digits whatever the device
        // locale.
        setText(String.format(Locale.CHINA, "书币：%d\n赠币：%d", info.credits, info.creditsGift));
    }
}
