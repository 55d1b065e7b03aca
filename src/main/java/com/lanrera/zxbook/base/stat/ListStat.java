package com.lanrera.zxbook.base.stat;

/**
 * The statistics of an item at a position of a list on a page: its id, name, position, page and
 * list type (and the page's keyword when the list belongs to a PageStat).
 */
public class ListStat extends ItemStat {
    public ListStat(long id, String name, int position, String page, String type) {
        this.page = page;
        params.put("id", String.valueOf(id));
        params.put("name", name);
        params.put("position", String.valueOf(position));
        params.put("type", type);
    }

    public ListStat(PageStat pageStat, long id, String name, int position, String type) {
        this(id, name, position, pageStat.page, type);
        if (pageStat.keyword != null) {
            params.put("keyword", pageStat.keyword);
        }
    }
}
