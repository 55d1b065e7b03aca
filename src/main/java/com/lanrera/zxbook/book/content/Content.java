package com.lanrera.zxbook.book.content;

/**
 * The text of a chapter; a preview holds only its beginning, up to endTime when it is time-limited.
 */
public class Content {
    private final String content;
    private final boolean preview;
    private final long endTime;

    public Content(String content, boolean preview, long endTime) {
        this.content = content;
        this.preview = preview;
        this.endTime = endTime;
    }

    public String getContent() {
        return content;
    }

    public boolean isPreview() {
        return preview;
    }

    public long getEndTime() {
        return endTime;
    }
}
