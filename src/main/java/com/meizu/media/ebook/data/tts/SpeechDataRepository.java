/*
 * Supplies text-to-speech playback with one sentence at a time, cut from paragraphs fetched from
 * BookContentSource. getNextSpeechWord wraps a lookup in a deferred Observable. The lookup returns
 * the sentence after the previous one from the cached list. Once that list is used up, or the
 * previous sentence isn't in it, it loads the next paragraph and splits it with a regex into
 * SpeechWord objects that carry absolute offsets and page-turn positions. The singleton keeps the
 * current paragraph, its sentence list and a retry counter across calls, so each lookup depends on
 * what earlier calls loaded.
 */
package com.meizu.media.ebook.data.tts;

import android.text.TextUtils;

import com.meizu.media.ebook.common.BaseObservableOnSubscribe;
import com.meizu.media.ebook.util.LogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.geometerplus.zlibrary.text.model.ZLTextMark;

public class SpeechDataRepository {

    private static SpeechDataRepository instance;//单例对象
    private SpeechParagraph paragraph;//当前要朗读的段落
    //段落分句
    private List<SpeechWord> speechWords;

    //获取数据失败重试的次数
    private int retryCount = 0;
    /**
     * Lazily matches the shortest text up to a sentence end: a Chinese or ASCII terminator, a
     * newline, a period or semicolon followed by whitespace, three dots or a Chinese ellipsis,
     * plus an optional closing quote right after it. Text after the last terminator is not matched
     * here and is handled separately during splitting.
     */
    private Pattern sentencePattern =
            Pattern.compile(".*?(([。？！；?!\\n]|\\.\\s|;\\s|\\.\\.\\.|……)[”\"]?)");

    /**
     * Lazily creates the shared instance on first call.
     */
    public static SpeechDataRepository getInstance() {
        if (instance == null) {
            instance = newInstance();
        }
        return instance;
    }

    private synchronized static SpeechDataRepository newInstance() {
        return new SpeechDataRepository();
    }

    private SpeechDataRepository() {
    }

    /**
     * With both fields cleared, the next lookup goes to splitParagraphIntoWords, and
     * loadNextParagraph then passes null to BookContentSource.
     */
    public void release() {
        speechWords = null;
        paragraph = null;
    }

    //if读取下一段成功,返回String,否则返回null
    private String loadNextParagraph() {
        // speechWords is dropped with it, as after release().
        if (paragraph != null && paragraph.EOF()) {//朗读完当前章节后重置偏移量
            paragraph = null;
            speechWords = null;
        }
        // The current paragraph, or null after a reset, is handed to the source, which returns the
        // following one; a null result leaves paragraph null and is treated as no content.
        paragraph = BookContentSource.getInstance().getNextSpeechParagraph(paragraph);
        return paragraph != null ? paragraph.getData() : null;
    }

    /**
     * Returns the end offset (Offset + Length) of the first mark in list order that ends within
     * the inclusive range start..end, or -1 when none does or the list is null.
     */
    private int findMarkEndInRange(List<ZLTextMark> markList, int start, int end) {
        if (markList != null) {
            for (ZLTextMark zltm : markList) {
                int markEnd = zltm.Offset + zltm.Length;
                if (markEnd >= start && markEnd <= end) {//单词的结束位置在start和end之间
                    return markEnd;
                }
            }
        }
        return -1;
    }

    /**
     * Loads the next paragraph, rebuilds speechWords from it and returns the first sentence,
     * SpeechWord.EOF or null. Each sentence starts at the paragraph index plus the characters
     * consumed before it; e.g. index 100 and data 你好。世界 give 你好。 at 100 and, through the leftover
     * step, 世界 at 103. When nothing is loaded it waits 500 ms and calls itself again.
     */
    private SpeechWord splitParagraphIntoWords() {
        if (!TextUtils.isEmpty(loadNextParagraph())) {
            boolean isFirstSpeechWord = false;
            int elementIndex = 0;
            // elementIndex is the absolute offset of the current sentence. It starts from the
            // paragraph index: a chapter offset for FROM_TYPE_DANG, else the paragraph's start element.
            if (paragraph.getFromType() == SpeechParagraph.FROM_TYPE_DANG) {
                elementIndex = paragraph.getIndex();
            } else {
                elementIndex = paragraph.getIndex();
            }

            // Only a non-DANG paragraph starting at offset 0 flags its sentences with
            // setNeedCorrect.
            if (paragraph.getFromType() == SpeechParagraph.FROM_TYPE_OTHERS && elementIndex == 0)
                isFirstSpeechWord = true;
            // Sentences of the previous paragraph are discarded; findNextWord only ever searches
            // this list.
            if (speechWords != null) {
                speechWords.clear();
            } else {
                speechWords = new ArrayList<>();
            }

            Matcher matcher = sentencePattern.matcher(paragraph.getData());
            // This is the paragraph's own list, returned as the field itself, so mark ends added
            // below stay in it and are seen by every later sentence built from it.
            List<Integer> pages = paragraph.pages();
            List<ZLTextMark> markList = paragraph.getMarkList();

            while (matcher.find()) {
                String sentence = matcher.group();
                int markEnd = -1;
                if (markList != null) {
                    // The search range is the sentence's absolute span, elementIndex to
                    // elementIndex + length; a mark ending there is added as an extra turn
                    // position before the SpeechWord filters pages.
                    markEnd = findMarkEndInRange(markList, elementIndex, elementIndex + sentence.length());
                    if (markEnd != -1)
                        pages.add(markEnd);
                }
                SpeechWord speechWord = new SpeechWord(paragraph.getParentId(), elementIndex,
                        sentence, pages);
                speechWord.setBookPageIndex(paragraph.getBookPageIndex());
                speechWord.setTurnPageIndexs(paragraph.getTurnPageIndexs());
                // Each match begins where the previous one ended, so adding the match length keeps
                // offsets contiguous.
                elementIndex += sentence.length();
                if (isFirstSpeechWord) {
                    speechWord.setNeedCorrect();
                }
                speechWords.add(speechWord);
            }

            // When no terminator occurs at all, the whole paragraph becomes one sentence;
            // elementIndex then moves past all of it, so the leftover step below adds nothing.
            if (speechWords.size() == 0 && paragraph.getData().length() > 0) {
                int markEnd = -1;
                if (markList != null) {
                    markEnd = findMarkEndInRange(markList, elementIndex, elementIndex + paragraph.getData().length());
                    if (markEnd != -1)
                        pages.add(markEnd);
                }
                SpeechWord speechWord = new SpeechWord(paragraph.getParentId(), elementIndex,
                        paragraph.getData(), pages);
                speechWord.setBookPageIndex(paragraph.getBookPageIndex());
                speechWord.setTurnPageIndexs(paragraph.getTurnPageIndexs());
                elementIndex += speechWord.getData().length();
                if (isFirstSpeechWord) {
                    speechWord.setNeedCorrect();
                }
                speechWords.add(speechWord);
                LogUtils.w("没有拆分成段,以整句作为一段: " + speechWord.toString());
            }

            //把最后一个没有拆分的单词给加进去
            if ((elementIndex - paragraph.getIndex()) < paragraph.getData().length()) {
                // elementIndex minus the paragraph index is the number of characters already
                // matched, so this substring is the tail after the last terminator; a
                // whitespace-only tail is dropped.
                String lastData = paragraph.getData().substring(elementIndex - paragraph.getIndex());
                if (!TextUtils.isEmpty(lastData.trim())) {
                    int markEnd = -1;
                    if (markList != null) {
                        markEnd = findMarkEndInRange(markList, elementIndex, elementIndex + lastData.length());
                        if (markEnd != -1)
                            pages.add(markEnd);
                    }
                    SpeechWord speechWord = new SpeechWord(paragraph.getParentId(), elementIndex,
                            lastData, pages);
                    speechWord.setBookPageIndex(paragraph.getBookPageIndex());
                    speechWord.setTurnPageIndexs(paragraph.getTurnPageIndexs());
                    if (isFirstSpeechWord) {
                        speechWord.setNeedCorrect();
                    }
                    speechWords.add(speechWord);
                    LogUtils.w("加入最后一段到朗读列表:" + speechWord);
                }
            }
            if (speechWords.size() > 0) {
                if (paragraph.EOF()) {
                    // The shared EOF sentinel follows the last sentence of a final paragraph, so
                    // findNextWord hands it out after that sentence.
                    speechWords.add(SpeechWord.EOF);
                }
                // A successful split resets the retry budget.
                retryCount = 0;
                return speechWords.get(0);
            }
        }
        // An EOF paragraph that yields no sentences ends reading: state is cleared and the
        // sentinel returned, so the next lookup starts again from a null paragraph.
        if (paragraph != null && paragraph.EOF()) {
            LogUtils.w("获取下一段内容失败: " + paragraph.getData());
            paragraph = null;
            speechWords = null;
            return SpeechWord.EOF;
        }
        try {
            LogUtils.w(Thread.currentThread().getName() + " 获取不到内容,等待...");
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag and gives up with null instead of retrying.
            Thread.currentThread().interrupt();
            return null;
        }
        // Checking before incrementing allows 11 retries, about 5.5 s of waiting, after which null
        // is returned. retryCount is not reset on that path, so a later failing call sleeps once
        // and returns null until a success resets it.
        if (retryCount <= 10) {
            retryCount++;
            return splitParagraphIntoWords();
        } else {
            LogUtils.e("连续多次获取正文内容失败.");
        }
        return null;
    }


    //获取下一个要朗读的单词
    public Observable<SpeechWord> getNextSpeechWord(final SpeechWord previousWord) {

        // defer builds a new Observable for each subscription, so the lookup reads the
        // repository's state when subscribed, not when this method is called.
        return Observable.defer(new Callable<ObservableSource<? extends SpeechWord>>() {
            @Override
            public ObservableSource<? extends SpeechWord> call() throws Exception {
                return createObservable();
            }

            public ObservableSource<? extends SpeechWord> createObservable() throws Exception {

                return Observable.create(new BaseObservableOnSubscribe<SpeechWord>() {
                    @Override
                    protected SpeechWord doSubscribe() {
                        return findNextWord();
                    }

                    // SpeechWord does not override equals, so indexOf finds previousWord only if
                    // it is the same instance held in the current list; a last-position or unknown
                    // word, EOF included, leads to loading the next paragraph. The result is null
                    // when splitting fails.
                    protected SpeechWord findNextWord() {
                        SpeechWord nextWord = null;
                        if (speechWords != null && speechWords.size() > 0) {
                            if (previousWord == null) {
                                nextWord = speechWords.get(0);
                            } else {
                                int wordIndex = speechWords.indexOf(previousWord);
                                if (wordIndex != -1 && wordIndex < speechWords.size()) {
                                    if (wordIndex == speechWords.size() - 1) {
                                        nextWord = splitParagraphIntoWords();
                                    } else {
                                        nextWord = speechWords.get(wordIndex + 1);
                                    }
                                } else {
                                    nextWord = splitParagraphIntoWords();
                                }
                            }
                        } else {
                            nextWord = splitParagraphIntoWords();
                        }
                        return nextWord;
                    }


                });
            }
        });


    }
}
