/*
 * An abstract contract for readers that move through a book chapter by chapter. Implementations
 * report the current, previous and next chapter and say whether neighbours exist. They also jump
 * to a chapter by id and accept a chapter's content as an array of character lines.
 */
package org.geometerplus.fbreader.formats;

import com.meizu.media.ebook.model.BookContentManager;

public abstract  class BasicChapterReader {

	public abstract BookContentManager.Chapter getReadingChapter();
	public abstract BookContentManager.Chapter getPreviousChapter();
	public abstract BookContentManager.Chapter getNextChapter();
	public abstract boolean hasNextChapter();
	public abstract boolean hasPreviousChapter();
	public abstract void gotoChapterById(long chapterId);

	public abstract void setChapterContent(BookContentManager.Chapter chapter, char[][] chapContent);
}
