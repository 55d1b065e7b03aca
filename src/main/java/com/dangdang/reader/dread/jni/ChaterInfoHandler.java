// Stand-in for the DangDang EPUB engine (native, not available): receives a chapter's pages and anchors
// from the engine. It lives beside the ebook program's sources because it hands out the program's
// PageInfo; with no engine it stays empty.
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
