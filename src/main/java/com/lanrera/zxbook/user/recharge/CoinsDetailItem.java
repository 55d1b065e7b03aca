package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.base.arch.ListItem;

/**
 * One line of a coin detail list: coins, tip, tip colour and whether it is the last line.
 */
public class CoinsDetailItem implements ListItem {
    public int coins;
    public String tip;
    public String tipColor;
    public boolean isLast;
}
