/*
 * Plain holder with public fields and no behavior: a passage located by start and end paragraph,
 * element and character, with its text, a user name, counts and flag values.
 */
package com.meizu.media.ebook.data;

public class BookThougthDetail {
    public long id;
    public long bookId;
    public String bookTitle;
    public long chapterId;
    public String chapterName;
    public int startParagraph;
    public int startElement;
    public int startChar;
    public int endParagraph;
    public int endElement;
    public int endChar;
    public String originalText;
    public String userName;
    public String content;
    public int replyCount;
    public int praiseCount;
    public String icon;
    public int createTime;
    public int updateTime;
    public int ispublic;
    public int isPraise;
    public int isShortcut;
}
