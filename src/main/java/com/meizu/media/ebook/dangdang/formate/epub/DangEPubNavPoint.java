package com.meizu.media.ebook.dangdang.formate.epub;

import com.meizu.media.ebook.dangdang.formate.DangNavPoint;

/**
 * A table-of-contents entry of an EPUB book: the anchor in its chapter file, and whether it is a
 * pay-tip entry (numbered among the pay tips of the book).
 */
public class DangEPubNavPoint extends DangNavPoint {
    public String anchor;
    public boolean payTip;
    public int paytipIndex;
    public boolean isSub;

    public boolean isPayTip() {
        return payTip;
    }
}
