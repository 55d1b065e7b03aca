package com.lanrera.zxbook.book.catalog;

import com.lanrera.network.ServiceBean;
import com.lanrera.zxbook.book.detail.BookDetailChargeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The catalog of a book: either a flat chapter list or chapters grouped in volumes.
 */
@ServiceBean
public class CatalogBean {
    public BookDetailChargeBean book;
    public List<ChapterBean> chapters;
    public List<VolumeBean> volumes;

    /**
     * The flat list when there is one, else the chapters of all volumes in order.
     */
    public List<ChapterBean> getChaptersIgnoreVolume() {
        if (chapters != null) {
            return chapters;
        }
        List<ChapterBean> all = new ArrayList<>();
        if (volumes != null) {
            for (VolumeBean volume : volumes) {
                if (volume.chapters != null) {
                    all.addAll(volume.chapters);
                }
            }
        }
        return all;
    }

    @ServiceBean
    public static class ChapterBean {
        public long id;
        public long bookId;
        public String name;
        public int price;
        /** 1-based position of the chapter in the book. */
        public int inBookIdx;
    }

    @ServiceBean
    public static class VolumeBean {
        public String name;
        public List<ChapterBean> chapters;
    }
}
