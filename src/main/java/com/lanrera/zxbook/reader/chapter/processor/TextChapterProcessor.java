/*
 * Turns a chapter's raw text into a text model and a list of laid-out pages with ad slots.
 * processChapter gets text from the subclass hook, keeps non-blank trimmed lines as paragraphs
 * after the chapter name, and stores the model and a cursor in the context. initPageInfo then lays
 * pages out one after another with a single shared ZLTextPage and word cursor, recording each
 * page's start and end positions and per-paragraph ranges. When auto-read is allowed, some pages
 * reserve ad space and a chapter-end ad may be added. The finished list replaces the context's
 * pages on the UI thread.
 */
package com.lanrera.zxbook.reader.chapter.processor;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.chapter.ChapterProcessorBase;
import com.lanrera.zxbook.reader.page.PageListener;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.exception.ReaderException;
import com.lanrera.zxbook.reader.model.BookModel;
import com.lanrera.zxbook.reader.model.PageInfo;
import com.lanrera.zxbook.reader.model.ParagraphInfo;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.TextRegion;
import com.lanrera.zxbook.reader.model.context.ChapterContext;
import com.lanrera.zxbook.reader.render.BitmapPool;
import com.lanrera.zxbook.reader.render.CachedTextModel;
import com.lanrera.zxbook.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.TextBuildTraverser;
import org.geometerplus.zlibrary.text.view.ZLTextPage;
import org.geometerplus.zlibrary.text.view.ZLTextParagraphCursor;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;

public abstract class TextChapterProcessor<M extends BookModel, Ctx extends ChapterContext> extends ChapterProcessorBase<M, Ctx> {
    @Override
    public final void processChapter(long version, M model, Ctx chapterContext) throws ReaderException {
        // onContentLoaded runs right after loading and before the null check, so it is called even
        // when no text came back.
        String strContent = loadChapterText(version, model, chapterContext);
        onContentLoaded(version, model, chapterContext);
        if (strContent == null) {
            throw new ReaderException("strContent == null");
        }
        chapterContext.setTextLength(strContent.length());

        // For "Title\n  \n  body  " the split gives "Title", "  " and "  body  "; the
        // all-whitespace middle line is dropped and the others are trimmed, leaving "Title" and
        // "body".
        String[] tempParagraph = strContent.split("\n");
        List<String> strParagraphList = new ArrayList<>();
        for (String p : tempParagraph) {
            // remove empty line
            if (!TextUtils.isEmpty(p.replaceAll("\\s", ""))) {
                strParagraphList.add(p.trim());
            }
        }

        // The model is opened under the chapter id as a string, and the chapter name is added
        // before any body paragraph.
        CachedTextModel textModel = CachedTextModel.open(String.valueOf(chapterContext.getId()));
        textModel.addTextSpecial(chapterContext.getName());
        for (String paragraph : strParagraphList) {
            textModel.addText(paragraph);
        }
        ZLTextParagraphCursor cursor = new ZLTextParagraphCursor(textModel, 0);
        chapterContext.setTextModel(textModel);
        chapterContext.setParagraphCursor(cursor);

        initChapterPages(version, model, chapterContext);
    }

    /**
     * A context without a text model, such as one whose load failed after clearing it, gets no
     * page layout.
     */
    public final void initChapterPages(long version, M model, Ctx chapterContext) {
        if (chapterContext.getTextModel() == null) {
            return;
        }

        initPageInfo(chapterContext, model);
    }

    private void initPageInfo(final Ctx chapterContext, M model) {
        Logger.d("AbsTextChapterProccessor", "initPageInfo: chapter: " + chapterContext.getId() + ", " + chapterContext.getPageListener());
        final List<PageInfo> pageInfoList = new ArrayList<>();

        // One page object is reused for every page; its StartCursor is moved forward after each
        // page is built.
        final ZLTextPage page = new ZLTextPage();
        page.StartCursor.setCursor(new ZLTextParagraphCursor(chapterContext.getTextModel(), 0));
        page.PaintState = ZLTextPage.START_IS_KNOWN;

        // Seeding with the chapter id makes the random ad positions repeat each time the same
        // chapter is laid out.
        Random random = new Random(chapterContext.getId());
        final ZLTextParagraphCursor paragraphCursor = new ZLTextParagraphCursor(chapterContext.getTextModel(), 0);
        final ZLTextWordCursor wordCursor = new ZLTextWordCursor(paragraphCursor);

        // If the thread is interrupted, the loop ends without publishing, so the context keeps its
        // old pages.
        while (!Thread.currentThread().isInterrupted()) {
            // The number of pages built so far is the index of the page being built.
            setupAdForPage(page, pageInfoList.size(), chapterContext.getPageListener().pageAdInterval, random, model);
            final PageInfo pageInfo = buildPage(chapterContext, page, wordCursor);
            pageInfoList.add(pageInfo);

            fillParagraphRanges(chapterContext, pageInfo);

            // In preview mode this block is skipped, so exactly one page is built and published.
            if (!isPreview(chapterContext)) {
                page.StartCursor.setCursor(page.EndCursor);
                page.PaintState = ZLTextPage.START_IS_KNOWN;
                if (!page.EndCursor.isEndOfText()) {
                    continue;
                }
            }

            /**
             * 需要在章节末尾插入广告：
             * 最后一页剩余空间放得下广告时，直接加在最后一页；
             * 否则去掉最后一页，带上广告重新分页，不断翻页直到章节结束
             */
            if (!isPreview(chapterContext) && !hasAdOnLastPage(pageInfoList)) {
                // indexOf gives -1 for a context not in the chapter list, and shouldShowAd then
                // returns false.
                final boolean waitForAd = shouldShowAd(model.getChapters().indexOf(chapterContext), chapterContext.getPageListener(), model);
                if (waitForAd) {
                    // The ad is put on the existing last page when that page's recorded remaining
                    // height is at least the ad height.
                    if (isLastPageFull(pageInfoList)) {
                        final PageInfo last = pageInfoList.get(pageInfoList.size() - 1);
                        last.setEndOffset(getAdHeight());
                        last.setAdPosition(ZLTextPage.AdPosInPage.LAST);
                        last.setStartOffset(page.getTextHeight() - page.getBottomSpaceHeight());
                    } else {
                        // Otherwise the last page is dropped and laid out again from its start
                        // with the ad reserved at the bottom, which can spill text onto further
                        // pages.
                        PageInfo last = pageInfoList.remove(pageInfoList.size() - 1);

                        ReadPosition lastStartPos = last.getStartPosition();
                        page.moveStartCursor(lastStartPos.paragraphIndex, lastStartPos.elementIndex, lastStartPos.charIndex);
                        page.PaintState = ZLTextPage.START_IS_KNOWN;

                        page.setAdHeight(getAdHeight());
                        page.setAdPosInPage(ZLTextPage.AdPosInPage.LAST);
                        fillRemainingPages(chapterContext, pageInfoList, page, wordCursor);
                    }
                }
            }
            // The list is built off the UI thread and swapped in whole on the UI thread.
            ThreadUtils.runOnUiThread(() -> {
                chapterContext.getPages().clear();
                chapterContext.getPages().addAll(pageInfoList);
            });
            return;
        }
    }

    /**
     * True only with auto-read allowed and a chapter index above 0 that is a multiple of
     * chapterAdInterval + 1; with an interval of 2, chapters 3, 6 and 9 qualify.
     */
    private boolean shouldShowAd(int chapterIndex, PageListener pageListener, M model) {
        return ReadingConfig.getInstance().canAutoRead(model) && chapterIndex > 0 && isEveryNth(chapterIndex, pageListener.chapterAdInterval);
    }

    @NonNull
    private PageInfo buildPage(Ctx chapterContext, ZLTextPage page, ZLTextWordCursor wordCursor) {
        // EndCursor starts at StartCursor; its value after preparePage gives the page end read
        // below.
        page.EndCursor.setCursor(page.StartCursor);
        BitmapPool.getInstance().preparePage(page);

        final PageInfo pageInfo = new PageInfo();
        ReadPosition startPos = new ReadPosition();
        startPos.chapterId = chapterContext.getId();
        startPos.paragraphIndex = page.StartCursor.getParagraphIndex();
        startPos.elementIndex = page.StartCursor.getElementIndex();
        startPos.charIndex = page.StartCursor.getCharIndex();
        pageInfo.setStartPosition(startPos);

        wordCursor.moveToParagraph(page.EndCursor.getParagraphIndex());
        wordCursor.moveTo(page.EndCursor.getElementIndex(), page.EndCursor.getCharIndex());

        // EndCursor sits just past the page's text. At a paragraph start the last shown text is
        // the end of the previous paragraph; in mid-paragraph it is one word back. Already at a
        // paragraph end, it stays put. This makes the end position point at the last word shown.
        if (wordCursor.isStartOfParagraph()) {
            wordCursor.previousParagraph();
            wordCursor.moveToParagraphEnd();
        } else if (!wordCursor.isEndOfParagraph()) {
            wordCursor.previousWord();
        }
        ReadPosition endPos = new ReadPosition();
        endPos.chapterId = chapterContext.getId();
        endPos.paragraphIndex = wordCursor.getParagraphIndex();
        endPos.elementIndex = wordCursor.getElementIndex();
        endPos.charIndex = wordCursor.getCharIndex();
        pageInfo.setEndPosition(endPos);

        // The ad padding, ad height, ad position and bottom space are copied from the page as laid
        // out.
        pageInfo.setStartOffset(page.getAdTopPadding());
        pageInfo.setEndOffset(page.getAdHeight());
        pageInfo.setAdPosition(page.getAdPosInPage());
        pageInfo.setPageHeight(page.getBottomSpaceHeight());
        return pageInfo;
    }

    /**
     * 把当前章节剩余的内容分页
     */
    private void fillRemainingPages(Ctx chapterContext, List<PageInfo> pageInfoList, ZLTextPage page, ZLTextWordCursor wordCursor) {
        // Only the first page built here uses the chapter-end ad settings; they are cleared after
        // each page. The do-while builds at least one page.
        do {
            final PageInfo pageInfo = buildPage(chapterContext, page, wordCursor);
            pageInfoList.add(pageInfo);

            fillParagraphRanges(chapterContext, pageInfo);

            page.StartCursor.setCursor(page.EndCursor);
            page.PaintState = ZLTextPage.START_IS_KNOWN;

            page.setAdHeight(0);
            page.setAdTopPadding(0);
            page.setAdPosInPage(ZLTextPage.AdPosInPage.NONE);
        } while (!page.EndCursor.isEndOfText());
    }

    private boolean isLastPageFull(List<PageInfo> pageInfoList) {
        // Callers only reach this after adding at least one page, so get never sees an empty list.
        final PageInfo lastPage = pageInfoList.get(pageInfoList.size() - 1);
        return lastPage.getPageHeight() >= getAdHeight();
    }

    private boolean hasAdOnLastPage(List<PageInfo> pageInfoList) {
        final PageInfo lastPage = pageInfoList.get(pageInfoList.size() - 1);
        return lastPage.getAdPosition() != ZLTextPage.AdPosInPage.NONE;
    }

    private void setupAdForPage(ZLTextPage page, int pageIndex, int n, Random random, M model) {
        // Negative heights are clamped to 0, and a 0 height means the page has no ad.
        int adHeight = Math.max(getAdHeightForPage(pageIndex, n, model), 0);
        page.setAdHeight(adHeight);

        if (adHeight > 0) {
            // nextInt(3) gives 0 to 2, so one of the enum constants at ordinals 1 to 3 is picked.
            int adIndex = random.nextInt(3);
            page.setAdPosInPage(ZLTextPage.AdPosInPage.values()[adIndex + 1]);
        } else {
            page.setAdPosInPage(ZLTextPage.AdPosInPage.NONE);
        }
    }

    private int getAdHeightForPage(int pageIndex, int n, M model) {
        if (!ReadingConfig.getInstance().canAutoRead(model)) {
            return 0;
        }
        // Page 0 never gets an ad. With n = 4, the check is on pageIndex + 1, so pages 4, 9, 14
        // and so on get one.
        if (pageIndex > 0 && isEveryNth(pageIndex + 1, n)) {
            return getAdHeight();
        }
        return 0;
    }

    private int getAdHeight() {
        ReadingConfig readingConfig = ReadingConfig.getInstance();
        // With a 1080-pixel window and 40 pixels of padding on each side, the width is 1000 and
        // the 16:9 part is 562.5. If the extra dimensions add up to 100, the rounded height is
        // 663.
        float pageWidth = readingConfig.getWindowWidth() - (readingConfig.getPaddingLeft() + readingConfig.getPaddingRight());
        return Math.round(pageWidth * 9 / 16.0F
                + (AppUtils.getDimension(R.dimen.zx_reader_in_page_ad_extra_height)
                + AppUtils.getDimension(R.dimen.zx_ad_reader_insertion_extra_padding_v) * 2.0F
                + AppUtils.getDimension(R.dimen.zx_reader_in_page_ad_padding_ver) * 2.0F));
    }

    protected abstract String loadChapterText(long version, M model, Ctx chapterContext)
            throws ReaderException;

    protected abstract boolean isPreview(Ctx chapterContext);

    public String getPageText(Ctx chapterContext, TextRegion region) {
        ReadPosition startPosition = region.getStartPosition();
        ReadPosition endPosition = region.getEndPosition();

        ZLTextModel textModel = chapterContext.getTextModel();
        if (textModel == null) {
            // With no text model there is nothing to read, so the region yields an empty string.
            return "";
        }
        TextBuildTraverser traverser = new TextBuildTraverser(textModel);
        traverser.traverse(startPosition, endPosition);
        return traverser.getText();
    }

    private void fillParagraphRanges(Ctx chapterContext, PageInfo pageInfo) {
        final List<ParagraphInfo> paragraphRanges = new ArrayList<>();
        final ReadPosition startPosition = pageInfo.getStartPosition();
        final ReadPosition endPosition = pageInfo.getEndPosition();
        // It uses its own cursors, so the shared word cursor in initPageInfo keeps its place.
        final ZLTextParagraphCursor paragraphCursor = new ZLTextParagraphCursor(chapterContext.getTextModel(), 0);
        final ZLTextWordCursor wordCursor = new ZLTextWordCursor(paragraphCursor);

        final int startPara = startPosition.getParagraphIndex();
        final int endPara = endPosition.getParagraphIndex();
        // For a page from paragraph 3 (element 5) to paragraph 5 (element 2), paragraph 3 runs
        // from element 5 to its end, paragraph 4 is whole and paragraph 5 runs from its start to
        // element 2.
        for (int index = startPara; index <= endPara; index++) {
            // If interrupted here, the page's paragraph list is left as it was.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            final ReadPosition st = new ReadPosition();
            st.chapterId = chapterContext.getId();
            st.paragraphIndex = index;
            if (index == startPara) {
                st.elementIndex = startPosition.getElementIndex();
                st.charIndex = startPosition.getCharIndex();
            } else {
                st.elementIndex = 0;
                st.charIndex = 0;
            }

            final ReadPosition ed = new ReadPosition();
            ed.chapterId = chapterContext.getId();
            ed.paragraphIndex = index;
            if (index == endPara) {
                ed.elementIndex = endPosition.getElementIndex();
                ed.charIndex = endPosition.getCharIndex();
            } else {
                wordCursor.moveToParagraph(index);
                wordCursor.moveToParagraphEnd();
                ed.elementIndex = wordCursor.getElementIndex();
                ed.charIndex = wordCursor.getCharIndex();
            }

            final ParagraphInfo paragraphInfo = new ParagraphInfo();
            paragraphInfo.setStartPosition(st);
            paragraphInfo.setEndPosition(ed);
            paragraphRanges.add(paragraphInfo);
        }

        // Cleared and refilled only after every range was built.
        pageInfo.getParagraphs().clear();
        pageInfo.getParagraphs().addAll(paragraphRanges);
    }

    private boolean isEveryNth(int index, int n) {
        // True when index is a multiple of n + 1. n = 0 matches every index, and index 0 always
        // matches, so callers rule it out. Any negative argument gives false.
        return index >= 0 && n >= 0 && (index % (n + 1) == 0);
    }
}
