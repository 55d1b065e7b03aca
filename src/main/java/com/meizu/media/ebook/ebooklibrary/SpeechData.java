/*
 * One unit of text to speak: an utterance id, the text, and a list of page integers.
 */
package com.meizu.media.ebook.ebooklibrary;

import java.util.List;

public class SpeechData {
    public String mUtteraceId;
    public String mData;
    public List<Integer> mPages;

    public SpeechData(String id, String data, List<Integer> pages) {
        this.mUtteraceId = id;
        this.mData = data;
        this.mPages = pages;
    }

    /**
     * Sentinel whose fields are all null; callers test for it by identity, not by field values.
     */
    public static SpeechData EOF = new SpeechData(null, null, null);
}
