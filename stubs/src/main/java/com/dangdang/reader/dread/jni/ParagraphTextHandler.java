// Stand-in for the DangDang EPUB engine (native, not available): receives a paragraph's text from the
// engine (nothing, with no engine).
package com.dangdang.reader.dread.jni;

import com.dangdang.reader.dread.data.ParagraphText;

public class ParagraphTextHandler {
    private ParagraphText myParagraphText = new ParagraphText("", 0, 0);

    public void setParagraphText(String text, int start, int end) {
        myParagraphText = new ParagraphText(text, start, end);
    }

    public ParagraphText getParagraphText() {
        return myParagraphText;
    }

    public String getText() {
        return myParagraphText.getText();
    }

    public int getStartElement() {
        return myParagraphText.getStart();
    }

    public int getEndElement() {
        return myParagraphText.getEnd();
    }
}
