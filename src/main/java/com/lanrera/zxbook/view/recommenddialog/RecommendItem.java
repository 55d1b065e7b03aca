/*
 * Holds one selectable recharge row: its labels, enabled and checked flags, pay type, list
 * position and the recharge package it stands for.
 */
package com.lanrera.zxbook.view.recommenddialog;

import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.common.pay.PayType;
import com.lanrera.zxbook.user.recharge.RechargePlanBean;

public class RecommendItem implements ListItem {
    String title;
    String subtitle;
    String description;
    boolean enabled;
    boolean checked;
    PayType source;
    int position;
    RechargePlanBean.PackagesBean packageInfo;

    /**
     * The arguments come in a different order from the fields, with title fourth, so callers must
     * follow this signature rather than the field list.
     */
    public RecommendItem(PayType source, String subtitle, String description, String title, boolean enabled, boolean checked, int position, RechargePlanBean.PackagesBean packageInfo) {
        this.title = title;
        this.enabled = enabled;
        this.checked = checked;
        this.source = source;
        this.subtitle = subtitle;
        this.description = description;
        this.position = position;
        this.packageInfo = packageInfo;
    }

    public RechargePlanBean.PackagesBean getPackagesBean(){return packageInfo;}
    public int getPosition(){return position;}
}
