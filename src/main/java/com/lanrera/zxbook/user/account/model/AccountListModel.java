/*
 * Row model of account items; addItem drops null, and getItems hands out the live list, not a
 * copy.
 */
package com.lanrera.zxbook.user.account.model;

import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.user.account.AccountItem;

import java.util.ArrayList;

public class AccountListModel implements ListItem {
    ArrayList<AccountItem> items = new ArrayList<>();

    public void addItem(AccountItem accountItem) {
        if (accountItem != null) {
            items.add(accountItem);
        }
    }

    public ArrayList<AccountItem> getItems() {
        return items;
    }
}
