/*
 * Represents an online EPUB chapter whose pages may span several segments, each carrying its own
 * chapter id. Position lookups try the segment list first, then fall back to the default id or to
 * a char-index scan of the laid-out pages. findNextPosition asks the JNI paragraph-text helper for
 * the paragraph at a char index. It returns a position at that paragraph's end, mapped back to a
 * page, and passes a fixed book type of 2 to the helper.
 */
package com.lanrera.zxbook.reader.model.chapter;

import com.dangdang.reader.dread.data.ParagraphText;
import com.dangdang.reader.dread.format.DangChapter;
import com.dangdang.reader.dread.jni.BaseJniWarp;
import com.dangdang.reader.dread.jni.ParagraphTextHandler;
import com.lanrera.android.logger.Logger;
import com.lanrera.lib.dangdang.DangUtils;
import com.lanrera.zxbook.reader.model.PageInfo;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.online.BaseChapter;

import java.util.ArrayList;
import java.util.List;

public class EPubOnlineChapter extends BaseChapter implements ChapterContent {
    public int indexInBook;
    public long hashId;
    public String filePath;
    public int pageCount;
    public ArrayList<ChapterMeta> segments;
    public String title;
    public DangChapter dangChapter;
    public String idString;
    /**
     * When non-zero, this replaces getChapterId() as the id that getDefaultChapterId returns.
     */
    public long fallbackId;

    @Override
    public long getChapterIdAt(ReadPosition position) {
        // paragraphIndex is checked against the page count, so it acts as a page index here. A
        // value of 0, a negative value or one past the last page falls back to the default id.
        if (position.paragraphIndex <= 0 || position.paragraphIndex >= getPages().size()) {
            return getDefaultChapterId();
        }
        if (segments != null) {
            // Scanning from the last segment finds the latest segment that starts at or before the
            // position; for example, segments at 0, 4 and 9 map index 6 to the one at 4. A segment
            // id that is not a valid long makes parseLong throw NumberFormatException.
            for (int i = segments.size() - 1; i >= 0; i--) {
                ChapterMeta segment = segments.get(i);
                if (segment.paragraphIndex <= position.paragraphIndex) {
                    return Long.parseLong(segment.chapterId);
                }
            }
        }
        return getDefaultChapterId();
    }

    public long getDefaultChapterId() {
        return fallbackId != 0 ? fallbackId : getChapterId();
    }

    @Override
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public boolean hasChapter(long chapterId) {
        if (segments == null) {
            return super.hasChapter(chapterId);
        }
        // Ids are compared as text, so a segment id must be the exact decimal form of the long to
        // match.
        for (ChapterMeta meta : segments) {
            if (meta.chapterId.equals(String.valueOf(chapterId))) {
                return true;
            }
        }
        return super.hasChapter(chapterId);
    }

    /**
     * Returns the first page whose char range holds charIndex, counting both ends as inside. A
     * char index past every page gives the last page, and an empty page list gives -1.
     */
    public int getPageIndexAt(int charIndex) {
        List<PageInfo> pages = getPages();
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
        return size - 1;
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
        long chapterId = position.chapterId;
        int charIndex = position.charIndex;
        // A position carrying another chapter id is resolved through the segment with that id, and
        // that segment's start index becomes the page index. If no segment matches, or the id is
        // this chapter's own, the char index decides.
        if (chapterId != getChapterId() && segments != null) {
            for (ChapterMeta segment : segments) {
                if (segment.chapterId.equals(String.valueOf(chapterId))) {
                    return segment.paragraphIndex;
                }
            }
            return getPageIndexAt(charIndex);
        }
        return getPageIndexAt(charIndex);
    }

    public List<ChapterMeta> getSegments() {
        return segments;
    }

    @Override
    public ReadPosition resetParagraph(ReadPosition readPosition) {
        // Works on a copy, so the caller's position keeps its paragraph index.
        ReadPosition position = new ReadPosition(readPosition);
        position.paragraphIndex = 0;
        return position;
    }

    @Override
    public String toString() {
        return "EPubOnlineChapter{" +
                "indexInBook=" + indexInBook +
                ", hashId='" + hashId +
                ", mFilePath='" + filePath + '\'' +
                "} " + super.toString();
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
        // The helper is given this chapter's file path, book type and char index, and the handler
        // is read afterwards for the paragraph it found.
        DangUtils.getParagraphText(curpageIndex, position.charIndex, true, paragraphTextHandler);
        ParagraphText paragraphText = paragraphTextHandler.getParagraphText();
        ReadPosition readPosition = new ReadPosition();
        readPosition.chapterId = getChapterId();
        // The paragraph end is stored as a page index in paragraphIndex, matching how
        // getChapterIdAt reads that field. If no page holds it, findPageIndex gives 0, whereas
        // getPageIndexAt would give the last page.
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
    public int getBookType() {
        // This value is passed as bookType in findNextPosition's page index, whereas
        // EpubLocalChapter passes 1.
        return 2;
    }
}
