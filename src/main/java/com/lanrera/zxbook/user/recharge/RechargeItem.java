package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.base.arch.ListItem;

/**
 * One pay channel row: its pay type, icon, full and short name, whether it is selected and its app installed.
 */
public class RechargeItem implements ListItem {
    public String payType;
    public int iconRes;
    public String title;
    public String label;
    public boolean selected;
    public boolean installed;
    public String packageName;

    public RechargeItem(String payType, int iconRes, String title, String label, boolean selected, boolean installed, String packageName) {
        this.payType = payType;
        this.iconRes = iconRes;
        this.title = title;
        this.label = label;
        this.selected = selected;
        this.installed = installed;
        this.packageName = packageName;
    }
}
