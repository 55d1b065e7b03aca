package com.lanrera.zxbook.user.account;

import com.lanrera.zxbook.base.arch.ListItem;

/**
 * The coin balance row of the user centre; a tap opens the coin page.
 */
public class CoinItem implements ListItem {
    public int coins;
}
