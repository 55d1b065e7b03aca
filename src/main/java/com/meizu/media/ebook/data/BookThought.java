/*
 * Plain holder for one reader note: the book and chapter, the start and end paragraph, element and
 * char span, the quoted text and content, reply and praise counts, flags kept as ints, and a
 * replies list, with isOnLine starting true.
 */
package com.meizu.media.ebook.data;

import java.util.List;

public class BookThought {

    public long id;
    public long bookId;
    public String bookTitle;
    public String icon;//书的icon
    public int updateTime;
    public int startParagraph;
    public int endParagraph;
    public int startElement;
    public int endElement;
    public int startChar;
    public int endChar;
    public String originalText;
    public String content;
    public int replyCount;
    public int praiseCount;//点赞次数
    public int isPraise;//是否点赞
    public long userId;
    public String userName;
    public String cpBookId;
    public String chapterName;
    public long chapterId;
    public int fileIndex;
    public String fileId;
    public List<Reply> replies;
    public int isShortcut;//是否速记
    public int isPrivate;//是否私有
    public int isAuthor;//是否是作者
    public int createTime;//笔记创建时间
    public boolean isOnLine = true; // 默认是网络数据
}
