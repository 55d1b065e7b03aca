/*
 * Plain list item holding five package-private fields, with no behaviour of its own.
 */
package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.base.arch.ListItem;

public class SpecialPackageItem implements ListItem {
    int count;
    int type;
    String label;
    int status;
    int flag;
}
