/*
 * Serializable node of a navigation tree: a label, a full source path, child nodes and a link to
 * the parent, where a null parent marks a root. The level, title, page and parentIdx fields set by
 * the second constructor describe a node in flat form with the parent given by index; no shown
 * code ties them to the linked form.
 */
package com.meizu.media.ebook.dangdang.formate;

import java.io.Serializable;
import java.util.List;

public class DangNavPoint implements Serializable {
    private int pageIndex;
    public String lableText;
    public String fullSrc;
    public List<DangNavPoint> subNavPs;
    /**
     * Followed upward by DangEPubModel to prefix ancestor labels onto a chapter's fullName.
     */
    public DangNavPoint parentNav;
    public int level;
    public String title;
    public int page;
    public int parentIdx;

    public DangNavPoint() {
    }

    public DangNavPoint(int lev, String title, int page, int parent) {
        this.level = lev;
        this.title = title;
        this.page = page;
        this.parentIdx = parent;
    }

    public String getLableText() {
        return lableText;
    }

    public void setLableText(String lableText) {
        this.lableText = lableText;
    }

    public String getFullSrc() {
        return fullSrc;
    }

    public void setFullSrc(String fullSrc) {
        this.fullSrc = fullSrc;
    }

    public List<DangNavPoint> getSubNavPs() {
        return subNavPs;
    }

    public void setSubNavPs(List<DangNavPoint> subNavPs) {
        this.subNavPs = subNavPs;
    }

    public DangNavPoint getParentNav() {
        return parentNav;
    }

    public void setParentNav(DangNavPoint parentNav) {
        this.parentNav = parentNav;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}
