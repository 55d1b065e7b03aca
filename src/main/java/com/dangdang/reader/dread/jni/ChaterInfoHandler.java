// The holder of a chapter's pages and anchors, in the DangDang EPUB engine's package: the program creates
// it, hands it to EpubWrap.getChapterInfo for the engine to fill, then reads the program's PageInfo list and
// an anchor's page. The native engine is not here (EpubWrap fills nothing), so it stays empty.
package com.dangdang.reader.dread.jni;

import com.meizu.media.ebook.dangdang.formate.PageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChaterInfoHandler {
    private final List<PageInfo> myPageInfos = new ArrayList<PageInfo>();
    private final Map<String, Integer> myAnchors = new HashMap<String, Integer>();

    public List<PageInfo> getPageInfos() {
        return myPageInfos;
    }

    /** The page an anchor of the chapter is on; 0 when it is unknown. */
    public int getPageIndexByAnchor(String anchor) {
        Integer page = myAnchors.get(anchor);
        return page != null ? page : 0;
    }

    public void reset() {
        myPageInfos.clear();
        myAnchors.clear();
    }
}
