/*
 * Represents a locally stored EPUB chapter without segments. Page lookups scan the laid-out pages
 * by char index. findNextPosition queries the JNI paragraph-text helper, with book type 1, for the
 * paragraph at a char index and returns a position at its end.
 */
package com.lanrera.zxbook.reader.model.chapter;

import com.dangdang.reader.dread.data.ParagraphText;
import com.dangdang.reader.dread.jni.BaseJniWarp;
import com.dangdang.reader.dread.jni.ParagraphTextHandler;
import com.lanrera.android.logger.Logger;
import com.lanrera.lib.dangdang.DangUtils;
import com.lanrera.zxbook.reader.model.PageInfo;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.local.LocalChapter;

import java.util.List;

public class EpubLocalChapter extends LocalChapter implements ChapterContent {

    public String filePath;

    @Override
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public int getPageIndexOf(ReadPosition position) {
        if (position == null) {
            return -1;
        }
        List<PageInfo> pages = getPages();
        if (pages.isEmpty()) {
            return -1;
        }
        // Only charIndex is compared and the position's chapter id is ignored, so a position from
        // another chapter still maps to a page here.
        int charIndex = position.charIndex;
        int size = pages.size();
        for (int page = 0; page < size; page++) {
            PageInfo curpage = pages.get(page);
            ReadPosition start = curpage.getStartPosition();
            ReadPosition end = curpage.getEndPosition();
            if (start.charIndex <= charIndex && end.charIndex >= charIndex) {
                Logger.i("AbstractChapter", "getPageIndex: charIndex: " + charIndex + " page: " + curpage);
                return page;
            }
        }
        // A char index beyond every page maps to the last page rather than to -1.
        return size - 1;
    }

    @Override
    public ReadPosition resetParagraph(ReadPosition readPosition) {
        // Returns a copy with paragraphIndex set to 0, leaving the caller's position unchanged.
        ReadPosition position = new ReadPosition(readPosition);
        position.paragraphIndex = 0;
        return position;
    }

    @Override
    public ReadPosition findNextPosition(ReadPosition position) {
        if (position == null) {
            return null;
        }
        BaseJniWarp.EPageIndex curpageIndex = new BaseJniWarp.EPageIndex();
        curpageIndex.filePath = getFilePath();
        curpageIndex.bookType = getBookType();
        ParagraphTextHandler paragraphTextHandler = new ParagraphTextHandler();
        // The JNI helper locates the paragraph holding this char index in this chapter's file, and
        // its result is then read back from the handler.
        DangUtils.getParagraphText(curpageIndex, position.charIndex, true, paragraphTextHandler);
        ParagraphText paragraphText = paragraphTextHandler.getParagraphText();
        ReadPosition readPosition = new ReadPosition();
        readPosition.chapterId = getChapterId();
        // paragraphIndex receives a page index here. A paragraph end that no page's range contains
        // yields 0, the first page.
        readPosition.paragraphIndex = findPageIndex(paragraphText.getEnd(), getPages());
        readPosition.elementIndex = 0;
        readPosition.charIndex = paragraphText.getEnd();
        return readPosition;
    }

    //查找包含charIndex的页，找不到返回0
    private int findPageIndex(int charIndex, List<PageInfo> pageInfos) {
        PageInfo info;
        for (int page = 0; page < pageInfos.size(); page++) {
            info = pageInfos.get(page);
            ReadPosition start, end;
            start = info.getStartPosition();
            end = info.getEndPosition();
            if (start.getCharIndex() <= charIndex && end.getCharIndex() >= charIndex) {
                return page;
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        return "EpubLocalChapter{" +
                "path='" + filePath + '\'' +
                '}';
    }

    @Override
    public int getBookType() {
        // This value is sent as bookType in findNextPosition, where the online chapter sends 2.
        return 1;
    }
}
