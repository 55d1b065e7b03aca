package com.lanrera.zxbook.user.feedback;

/**
 * The reasons of a chapter fault report, with the code sent to the server and the label shown.
 */
public enum FeedbackType {
    CHAPTER_REPEAT(1, "章节重复"),
    MISSING_CHAPTERS(2, "缺少章节"),
    CANNOT_READ(3, "无法阅读"),
    GARBLED(4, "内容乱码"),
    OTHER(5, "待补充");

    private final int code;
    private final String label;

    FeedbackType(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}
