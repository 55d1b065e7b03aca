/*
 * Represents one sentence queued for speech: its text, its absolute span from startElement to
 * endElement, and the page-turn positions inside it relative to its start. endElement is
 * exclusive, computed as startElement plus the text length. genSpeechData packages the text and
 * those relative positions for the player.
 */
package com.meizu.media.ebook.data.tts;

import android.support.annotation.NonNull;

import com.meizu.media.ebook.data.BookPageIndex;
import com.meizu.media.ebook.ebooklibrary.SpeechData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SpeechWord {
    /**
     * Shared end-of-content sentinel with empty text, span 0..0 and null pages, so its turnPages
     * stays null; callers recognise it by this instance.
     */
    public static final SpeechWord EOF = new SpeechWord("", 0, "", null);

    private String parentId;
    //段落
    private String data;
    private int startElement;
    private int endElement;
    private boolean needCorrect = false;
    private List<Integer> turnPages;//需要翻页的页面
    private LinkedList<Integer> bookPageIndex;//分页的位置
    private LinkedList<BookPageIndex> turnPageIndexs;//需要翻页的页面绝对位置

    public SpeechWord(@NonNull String parentId, int startElement, @NonNull String data,
                      List<Integer> pages) {
        this.parentId = parentId;
        this.startElement = startElement;
        this.data = data;
        // Computed once here; later setters don't keep it in step with data.
        this.endElement = this.startElement + this.data.length();
        if (pages != null) {
            computeTurnPages(pages);
        }
    }

    private void computeTurnPages(List<Integer> allPages) {
        this.turnPages = filterPagesInRange(startElement, endElement, allPages);
    }

    /**
     * Keeps values in the inclusive range start..end and shifts them to sentence-relative offsets;
     * e.g. a sentence at 100 of length 5 keeps page 103 as 3, and also keeps 105, its end, as 5.
     */
    private List<Integer> filterPagesInRange(int start, int end, List<Integer> allPages) {
        List<Integer> result = new ArrayList<>();
        for (int value : allPages) {
            if (value >= start && value <= end) {
                result.add(value - startElement);
            }
        }
        return result;
    }

    public String getParentId() {
        return parentId;
    }

    public String getData() {
        return data;
    }

    public int getStartElement() {
        return startElement;
    }

    public int getEndElement() {
        return endElement;
    }

    /**
     * Changing either bound recomputes neither the other bound nor turnPages.
     */
    public void setEndElement(int endElement) {
        this.endElement = endElement;
    }

    public void setStartElement(int startElement) {
        this.startElement = startElement;
    }

    public List<Integer> getTurnPages() {
        return turnPages;
    }

    public boolean isNeedCorrect() {
        return needCorrect;
    }

    public void setNeedCorrect() {
        this.needCorrect = true;
    }

    @Override
    public String toString() {
        return "SpeechWord{" +
                "mParentId='" + parentId + '\'' +
                ", mData='" + data + '\'' +
                ", mStartElement=" + startElement +
                ", mEndElement=" + endElement +
                '}';
    }

    public SpeechData genSpeechData() {
        // The id is the identity hash code as a string, since hashCode is not overridden;
        // turnPages is null for words built without pages.
        return new SpeechData(String.valueOf(hashCode()), getData(), turnPages);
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
