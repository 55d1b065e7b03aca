/*
 * Holds one paragraph of text handed to the speech pipeline: its starting offset, its source kind,
 * an end-of-chapter flag, and the page, mark and page-turn data that SpeechDataRepository copies
 * onto each sentence it cuts from it.
 */
package com.meizu.media.ebook.data.tts;

import com.meizu.media.ebook.data.BookPageIndex;
import com.meizu.media.ebook.util.LogUtils;

import java.util.LinkedList;
import java.util.List;

import org.geometerplus.zlibrary.text.model.ZLTextMark;

public class SpeechParagraph {
    //读取数据来源
    public static final int FROM_TYPE_OTHERS = 1;
    public static final int FROM_TYPE_DANG = 2;
    //段落
    private String data;
    private String parentId;
    //朗读开始的位置
    private int index;
    //数据来源
    private int fromType;
    //结束标志
    private boolean eof = false;

    private List<ZLTextMark> markList;//篇章Mark
    /**
     * Offsets where a page turns. pages() hands out this list itself, so it can grow as the
     * repository adds mark ends.
     */
    private List<Integer> pages; //当前要朗读段落的分页
    private LinkedList<Integer> bookPageIndex;//分页的位置
    private LinkedList<BookPageIndex> turnPageIndexs;//需要翻页的页面绝对位置

    protected SpeechParagraph(String data, String parentId, int index, boolean fromDang, boolean EOF,
                              List<Integer> pages) {
        this.data = data;
        this.parentId = parentId;
        this.index = index;
        // The boolean maps to FROM_TYPE_DANG when true and FROM_TYPE_OTHERS otherwise; no other
        // type value is produced.
        this.fromType = fromDang ? FROM_TYPE_DANG : FROM_TYPE_OTHERS;
        this.eof = EOF;
        this.pages = pages;
    }


    public String getData() {
        return data;
    }

    public String getParentId() {
        return parentId;
    }

    public int getIndex() {
        return index;
    }

    public int getFromType() {
        return fromType;
    }

    public boolean EOF() {
        return eof;
    }

    //按目标位置截断当前段落数据
    public void reSetData(int targetIndex) {
        // Keeps only the text before targetIndex. For example, index 200, a 50-character data and
        // target 230 give diff 30 and keep the first 30 characters. A target at or before index,
        // or at or past the end, only logs and leaves data unchanged.
        int diff = targetIndex - index;
        if (data != null && data.length() > diff && diff > 0) {
            data = data.substring(0, diff);
        } else {
            LogUtils.w("reSetData error index:" + targetIndex);
        }
    }

    public List<Integer> pages() {
        return pages;
    }

    public List<ZLTextMark> getMarkList() {
        return markList;
    }

    /**
     * Stays null unless set; with a null list, no mark ends are added during splitting.
     */
    public void setMarkList(List<ZLTextMark> markList) {
        this.markList = markList;
    }

    public LinkedList<Integer> getBookPageIndex() {
        return bookPageIndex;
    }

    public void setBookPageIndex(LinkedList<Integer> bookPageIndex) {
        this.bookPageIndex = bookPageIndex;
    }

    public LinkedList<BookPageIndex> getTurnPageIndexs() {
        return turnPageIndexs;
    }

    public void setTurnPageIndexs(LinkedList<BookPageIndex> turnPageIndexs) {
        this.turnPageIndexs = turnPageIndexs;
    }
}
