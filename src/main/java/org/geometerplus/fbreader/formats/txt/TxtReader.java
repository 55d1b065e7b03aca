/*
 * Turns lines into paragraphs of a BookModel through a BookReader. startReadDocument opens the
 * main text, and each contentDataHandler call adds one paragraph. newChapterHandler closes the
 * open paragraph, ends the section and adds a title, and endDocument closes the last paragraph. A
 * heading sets inChapterTitle and the next text clears it; callers read it so a line after a
 * heading is kept as text.
 */
package org.geometerplus.fbreader.formats.txt;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.BookReader;

public class TxtReader {
	private BookModel model;
	private BookReader bookReader;

	private boolean inChapterTitle;

	private List<TxtChapter> chapters = new ArrayList<TxtChapter>();
	/**
	 * 书籍是否被解析章节
	 */
	private boolean needParseChapter = true;

	public BookModel getMyBookModel() {
		return model;
	}

	/**
	 * Replacing the model also builds a new BookReader over it, so writes go to the current model.
	 */
	public void setMyBookModel(BookModel model) {
		this.model = model;
		bookReader = new BookReader(model);

	}

	public TxtReader(String path, BookModel model) {
		setMyBookModel(model);
	}

	private void applyChapter(TxtChapter chapter) {

	}

	public void readContent(List<TxtChapter> list) {
		if (!chapters.isEmpty()) {
			chapters.clear();
		}

		for (TxtChapter chapter : list) {
			applyChapter(chapter);
		}

	}

	public void newChapterHandler(String title) {
		bookReader.endParagraph();
		if (needParseChapter) {
			TxtChapter chapter = new TxtChapter();
			// Start index is the paragraph count before the end-of-section and title paragraphs
			// are added, e.g. after 40 paragraphs the chapter starts at 40.
			chapter.setChapterStartParagraph(bookReader.Model.getTextModel()
					.getParagraphsNumber());
			chapter.setTitle(title);
			chapters.add(chapter);
		}
		bookReader.insertEndOfSectionParagraph();
		if (title != null && !title.isEmpty()) {
			bookReader.pushKind((byte) 2);
			bookReader.addTitle(title);
			bookReader.popKind();
		}
		inChapterTitle = true;
	}

	public void contentDataHandler(String text) {
		bookReader.beginParagraph();
		char[] ch = text.toCharArray();
		bookReader.addData(ch);
		bookReader.endParagraph();
		// Clearing the flag lets the next line be tested as a heading again.
		inChapterTitle = false;
	}

	public void startReadDocument() {
		bookReader.setMainTextModel();
		bookReader.pushKind((byte) 0);
		inChapterTitle = false;
	}

	public void endDocument() {
		bookReader.endParagraph();
		inChapterTitle = false;
	}

	public boolean isInChapterTitle() {
		return inChapterTitle;
	}

	public void setInChapterTitle(boolean inChapterTitle) {
		this.inChapterTitle = inChapterTitle;
	}

	/**
	 * @return the needParseChapter
	 */
	public boolean isNeedParseChapter() {
		return needParseChapter;
	}

	/**
	 * @param needParseChapter
	 *            the needParseChapter to set
	 */
	public void setNeedParseChapter(boolean needParseChapter) {
		this.needParseChapter = needParseChapter;
	}

	/**
	 * @return the chapters
	 */
	public List<TxtChapter> getChapters() {
		return chapters;
	}
}
