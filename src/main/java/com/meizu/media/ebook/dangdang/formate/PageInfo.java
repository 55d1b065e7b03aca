/*
 * Holds one page's start and end character indices and tests whether a given index lies inside
 * that range; it implements Serializable with a fixed version id of 1.
 */
package com.meizu.media.ebook.dangdang.formate;

import java.io.Serializable;

/**
 * 以index的方式记录的，每页开始与结束的index信息
 */
public class PageInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 每页的开始index
	 */
	private int startIndex;

	/**
	 * 每页的结束index
	 */
	private int endIndex;

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}

	/**
	 * 该页是否包含传入的index
	 */
	public boolean hasContain(int index) {
		// Both bounds are inclusive, so a page [10-20] contains both 10 and 20.
		return index >= startIndex && index <= endIndex;
	}

	@Override
	public String toString() {
		return "[" + startIndex + "-" + endIndex + "]";
	}
}
