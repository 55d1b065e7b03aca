package com.meizu.media.ebook.dangdang.formate;

import java.util.List;

/**
 * A book of the DangDang engine: its table of contents.
 */
public abstract class Book {
    protected List<DangNavPoint> mNavPointList;

    public List<DangNavPoint> getNavPointList() {
        return mNavPointList;
    }

    public void setNavPointList(List<DangNavPoint> navPointList) {
        mNavPointList = navPointList;
    }

    public abstract DangNavPoint getNavPoint(DangChapter chapter);

    public abstract List<DangNavPoint> getAllNavPointList();
}
