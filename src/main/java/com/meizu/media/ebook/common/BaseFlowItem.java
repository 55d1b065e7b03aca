/*
 * Plain data holder for one item in a content flow: display text, image, price, status, navigation
 * target and layout hints, with an optional link to a parent item. Every field is public and
 * mutable, and the class has no behaviour beyond its defaults.
 */
package com.meizu.media.ebook.common;

import com.meizu.media.ebook.common.enums.Go;

import java.util.List;

public class BaseFlowItem {
    public enum Status{
        FREE, SPECIAL, NORMAL, FULLCUT;
        
    }
    
    public int position;
    public Object attachment;
    public Go go;
    public String origin;

    public String category;
    public String bgColor;
    public String contentId;
    public String contentName;
    public String tag;
    public String image;
    public String price;
    public Status status;
    public String title;
    public String subTitle;
    public String summary;
    public String serialId;
    public String algoVer;
    public BaseFlowItem parentItem;
    @Deprecated
    public List<BaseFlowItem> subItems;
    public int rootCategoryId;

    public int width;
    public int size;

    /**
     * index starts at 1 and titleMinLines at -1 unless a caller sets them.
     */
    public int index = 1;
    public String template;
    public int viewType;
    public int bottomMargin;

    public int titleMinLines = -1;

    public BaseFlowItem() {

    }

}
