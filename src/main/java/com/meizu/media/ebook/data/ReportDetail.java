/*
 * Plain data holder with six public fields and no behaviour or validation.
 */
package com.meizu.media.ebook.data;

public class ReportDetail {
    public long bookId;
    public int type;
    public long refId;
    public long refRouterId;
    public String bookTitle;
    public int commentType;
}
