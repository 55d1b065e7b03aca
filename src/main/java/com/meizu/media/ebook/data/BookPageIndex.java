/*
 * Holds a page number plus start and end paragraph, element and character indices in public int
 * fields, all 0 until set.
 */
package com.meizu.media.ebook.data;

public class BookPageIndex {
	public int mPage,
			mEndElementIndex,
			mEndCharIndex,
			mEndParagraph,
			mStartParagraph,
			mStartElementIndex,
			mStartCharIndex;

	public void setPage(int page){
		mPage=page;
	}
	public int getPage(){return mPage;}
	public int getEndElementIndex() {
		return mEndElementIndex;
	}

	public int getEndParagraph() {
		return mEndParagraph;
	}

	public int getStartElementIndex() {
		return mStartElementIndex;
	}

	public int getEndCharIndex() {
		return mEndCharIndex;
	}

	public int getStartCharIndex() {
		return mStartCharIndex;
	}

	public int getStartParagraph() {
		return mStartParagraph;
	}

	/**
	 * The character indices have getters but no setters, so code sets mStartCharIndex and
	 * mEndCharIndex by assigning the public fields directly.
	 */
	public void setEndElementIndex(int endElementIndex) {
		this.mEndElementIndex = endElementIndex;
	}

	public void setEndParagraph(int endParagraph) {
		this.mEndParagraph = endParagraph;
	}

	public void setStartElementIndex(int startElementIndex) {
		this.mStartElementIndex = startElementIndex;
	}

	public void setStartParagraph(int startParagraph) {
		this.mStartParagraph = startParagraph;
	}

}
