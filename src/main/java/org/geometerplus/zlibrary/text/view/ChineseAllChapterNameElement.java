/*
 * Text element holding a chapter title as a char array, plus layout results that other code
 * measures and stores here: paragraph height, text width and height, and the title broken into
 * lines. The height values use -1 to mean not yet measured.
 */
package org.geometerplus.zlibrary.text.view;

import java.util.ArrayList;
import java.util.List;

/**
 * 定义中文全章节标题
 */
public class ChineseAllChapterNameElement extends ZLTextElement {

    private char[] title ;

    public ChineseAllChapterNameElement(String title){
        this.title = new char[title.length()];
        title.getChars(0 , this.title.length , this.title , 0);
    }

    /**
     * Returns the internal array itself, so a caller that writes to it changes this element's
     * title.
     */
    public char[] getTitle() {
        return title;
    }

    private int height = -1;

    // 所在的段落高度
    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Clears the measured height, the text height and the lines before a new layout; the text
     * width keeps its value.
     */
    public void reset(){
        height = -1;
        textHeight = -1;
        lineInfo.clear();
    }

    private final List<String> lineInfo = new ArrayList<String>();


    public List<String> getLineInfo() {
        return lineInfo;
    }

    // LineInfo中实际文本的高度
    private int textHeight = -1;
    // LineInfo中实际文本的宽度
    private int textWidth = -1;

    public int getTextHeight() {
        return textHeight;
    }

    public void setTextHeight(int textHeight) {
        this.textHeight = textHeight;
    }

    public int getTextWidth() {
        return textWidth;
    }

    public void setTextWidth(int textWidth) {
        this.textWidth = textWidth;
    }
}
