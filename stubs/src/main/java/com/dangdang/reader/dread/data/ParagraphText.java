// Stand-in for the DangDang EPUB engine (native, not available): a paragraph's text and its element range.
package com.dangdang.reader.dread.data;

public class ParagraphText {
    private final String myText;
    private final int myStart;
    private final int myEnd;

    public ParagraphText(String text, int start, int end) {
        myText = text;
        myStart = start;
        myEnd = end;
    }

    public String getText() {
        return myText;
    }

    public int getStart() {
        return myStart;
    }

    public int getEnd() {
        return myEnd;
    }
}
