package com.meizu.media.ebook.common.enums;

/**
 * Plain holder with public fields; nothing here sets them, so any of them may be null.
 */
public class Go {

    public enum JMP {
        BOOKDETAIL,//图书详情
        BOOKLIST,//图书列表
        SPECIALS,//专栏列表
        SUBJECTHISTORY,//往期列表
        SUBJECT,
        FREES,//限免列表
        AD,//运营列表
        AUTHOR,//作者列表
        URL,//Html
        THOUGHT,//书评
        COMMENT,//评论
        SMARTRECOMMEND,
        DISCOUNT
    }

    public String id;
    public JMP jmp;
    public String attach;
    public String name;
    public String bgColor;
    public String bg;
}
