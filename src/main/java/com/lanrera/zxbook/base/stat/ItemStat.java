package com.lanrera.zxbook.base.stat;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The statistics of one list item: its exposure is reported once, each click every time.
 */
public class ItemStat implements Serializable {
    public boolean exposed;
    protected final Map<String, String> params = new HashMap<>();
    protected String page = "";

    public void expose() {
        if (!exposed) {
            exposed = true;
            StatTracker2.reportExposure("item_exposure", page, params);
        }
    }

    public void reportExposure() {
        expose();
    }

    public void click() {
        StatTracker2.trackItemClick("item_click", page, params);
    }
}
