package com.lanrera.zxbook.reader.welfare;

import com.lanrera.network.ServiceBean;

/**
 * The free-read window the purchase bar offers: its title.
 */
@ServiceBean
public class FreeReadInfoBean {
    public String title;

    @Override
    public String toString() {
        return "FreeReadInfoBean{title=" + title + '}';
    }
}
