package com.lanrera.zxbook.reader.model.context;

/**
 * A chapter of the content server: it may come as a preview only, and free reading of it may end.
 */
public class OnlineChapterContext extends ChapterContext {
    private boolean preview;
    private long endTime;

    public OnlineChapterContext(long id, String name) {
        super(id, name);
    }

    public boolean isPreview() {
        return preview;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
