package org.geometerplus.fbreader.formats.txt;

/**
 * Lists of these are turned into JSON with Gson in TxtPluginNew.readModel, so renaming these
 * fields changes the stored chapter record.
 */
public class TxtChapter {
	
	/**
	 * Paragraph count of the text model when the heading was met, taken before the section break
	 * is inserted.
	 */
	private int chapterStartParagraph;
	private int chapterEndParagraph;
	private String title;

	/**
	 * @return the chapterStartParagraph
	 */
	public int getChapterStartParagraph() {
		return this.chapterStartParagraph;
	}

	/**
	 * @param chapterStartParagraph
	 *            the chapterStartParagraph to set
	 */
	public void setChapterStartParagraph(int chapterStartParagraph) {
		this.chapterStartParagraph = chapterStartParagraph;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public int getChapterEndParagraph() {
		return chapterEndParagraph;
	}

	public void setChapterEndParagraph(int chapterEndParagraph) {
		this.chapterEndParagraph = chapterEndParagraph;
	}
}
