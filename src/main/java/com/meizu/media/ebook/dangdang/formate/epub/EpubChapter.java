/*
 * A chapter identified by its path. Equality and hashing both go by that path, and toString prints
 * the path with its page and book-index ranges.
 */
package com.meizu.media.ebook.dangdang.formate.epub;

import android.text.TextUtils;

import com.meizu.media.ebook.dangdang.formate.DangChapter;

public class EpubChapter extends DangChapter {

	private static final long serialVersionUID = 1L;
	public EpubChapter(){};
	public EpubChapter(String path) {
		this.path = path;
	}
	
	@Override
	public String toString() {
		// The format is "Html[path-(startPage-endPage)(startIndex-endIndex)]", for example
		// "Html[a.html-(1-5)(0-4)]".
		StringBuilder b = new StringBuilder();
		b.append("Html[");
		b.append(path);
		b.append("-");b.append("(");;
		b.append(startPageNum);b.append("-");
		b.append(endPageNum);b.append(")(");
		b.append(startIndexInBook);b.append("-");
		b.append(endIndexInBook);b.append(")]");
		return b.toString();
	}
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		// Equality needs this path to be non-blank, so two chapters whose paths are null or only
		// whitespace never compare equal.
		if(obj!=null && obj instanceof EpubChapter
				&&path!=null&&path.trim().length()!=0) {
			EpubChapter TmEpubChap = (EpubChapter)obj;
			if(path.equals(TmEpubChap.path)){
				result=true;
			}
		}
		return result;
	}
	@Override
	public int hashCode() {
		// With a null or empty path this falls back to the inherited hash, and otherwise it uses
		// the path's hash.
		return TextUtils.isEmpty(path)?super.hashCode():path.hashCode();
	}
}
