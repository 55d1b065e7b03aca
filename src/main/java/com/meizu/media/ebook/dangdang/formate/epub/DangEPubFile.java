/*
 * Wraps one document of an EPUB book and computes its pagination lazily through the native
 * EpubWrap layer. The paging work happens in preInfo, which runs only while needRePage is true and
 * infoHandler is set. It asks the native side for a page count, has infoHandler collect per-page
 * index ranges, turns these into ZLTextMark entries, derives charsCount, lets the linked chapter
 * update, and then clears the flag. getMarkList, getPageCount and findPageByStartChar call preInfo
 * first when the flag is set, so path, type and infoHandler must be filled in before pages are
 * read.
 */
package com.meizu.media.ebook.dangdang.formate.epub;

import com.dangdang.reader.dread.jni.BaseJniWarp;
import com.dangdang.reader.dread.jni.ChaterInfoHandler;
import com.dangdang.reader.dread.jni.EpubWrap;
import com.meizu.media.ebook.dangdang.formate.PageInfo;
import com.meizu.media.ebook.util.LogUtils;

import hugo.weaving.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.geometerplus.zlibrary.text.model.ZLTextMark;

/**
 * 当当Epub每个文档的封装对象
 */

public class DangEPubFile {
	public long id; // 书本Id
	public String fileId; // 文档Id（章节id）
	public String shortPath; // 在书本中相对路径
	public String fullName; // 章节名称
	public String path; // 全路径 含 文档名称
	public int charsCount;
	public ChaterInfoHandler infoHandler;// 解析类
	private int pageCount; // 页数
	/**
	 * 以index的方式记录的，每一页的信息
	 */
	private List<ZLTextMark> markList;
	/**
	 * Set this to true so the next accessor reruns preInfo; preInfo clears it once all results are
	 * stored.
	 */
	public boolean needRePage = false; // 是否重新页面解析
	public int type;
	public int indexInBook;
	public EPubLinkChapter chapter;
	/**
	 * The lock is static, so every instance shares it; while it is held, only one document at a
	 * time runs the native paging calls.
	 */
	private static Lock lock = new ReentrantLock();

	public DangEPubFile() {
		super();
	}

	/**
	 * 取得每页的数据
	 *
	 * @return List<ZLTextMark>
	 */
	public List<ZLTextMark> getMarkList() {
		if (needRePage) {
			preInfo();
		}
		return markList;
	}

	/**
	 * 通过页码取得信息
	 *
	 * @param index
	 *            页码
	 * @return ZLTextMark
	 */
	public ZLTextMark getZLTextMark(int index) {
		List<ZLTextMark> markList = getMarkList();
		// Returns null when index is past the last page.
		if (index < markList.size()) {
			return markList.get(index);
		}
		return null;
	}

	/**
	 * 取得页数，如果没有分页的话要分页
	 */
	public int getPageCount() {
		// Repages only when no count is stored yet, so a count given through setPageCount is
		// returned even while needRePage is set.
		if (pageCount == 0 && needRePage) {
			preInfo();
		}
		return pageCount;
	}

	/**
	 * 设置页数
	 */
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	/**
	 * 重新调整书籍页码 和记录信息
	 */
	@DebugLog
	public synchronized void preInfo() {
		if (infoHandler != null && needRePage) {
			lock.lock();
			try {
				BaseJniWarp.EPageIndex pageIndex = new BaseJniWarp.EPageIndex();
				pageIndex.filePath = path;
				pageIndex.pageIndexInChapter = -1;
				pageIndex.bookType = type;
				int pageCount = EpubWrap.getInstance().getPageCount(pageIndex, false);
				infoHandler.reset();
				EpubWrap.getInstance().getChapterInfo(pageIndex, infoHandler);
				this.pageCount = pageCount;
				List<ZLTextMark> markList = new ArrayList<>();
				int i = 0;
				for (final PageInfo info : infoHandler.getPageInfos()) {
					// Each mark stores the page number as ParagraphIndex, the start index as
					// Offset, and end minus start as Length; for example, page [120-250] at
					// position 3 becomes mark (3, 120, 130).
					markList.add(new ZLTextMark(i, info.getStartIndex(), info.getEndIndex() - info.getStartIndex()));
					i++;
				}
				int charsCount = 0;
				if (markList.size() > 0) {
					// charsCount is the last page's end, Offset plus Length; a last mark (9, 4000,
					// 350) gives 4350, and it stays 0 when there are no pages.
					charsCount = markList.get(markList.size() - 1).Length + markList.get(markList.size() - 1).Offset;
				}
				this.charsCount = charsCount;
				setMarkList(markList);
				if (chapter != null) {
					chapter.preInfo();
				}
				// If a native call throws, this line is not reached, so the flag stays set and the
				// next accessor tries again.
				needRePage = false;
			} finally {
				lock.unlock();
			}
		}
	}

	/**
	 * 根据文档的开始位置定位到第几页
	 *
	 * @param start
	 *            文档index
	 * @return int 第几页
	 */
	@DebugLog
	public int findPageByStartChar(int start) {
		{
			if (needRePage) {
				preInfo();
			}
			if (getMarkList() != null) {
				for (ZLTextMark mark : getMarkList()) {
					// Both ends are compared inclusively, and marks are checked in page order, so
					// an index that sits on the boundary of two pages is matched to the earlier
					// page.
					if (mark.Offset <= start && mark.Offset + mark.Length >= start) {
						LogUtils.d("定位" + start + "到第" + mark.ParagraphIndex + "页,Offset:" + mark.Offset + ",Length" + mark.Length);
						return mark.ParagraphIndex;
					}
				}
				// Falls back to page 0 when no page covers start.
				return 0;
			}
			return 0;
		}
	}

	/**
	 * 记录页面信息
	 *
	 * @param markList
	 */
	public void setMarkList(List<ZLTextMark> markList) {
		this.markList = markList;
	}

	public EPubLinkChapter getEpubLinkChapter() {
		// Never returns null; when no chapter is set, a new empty EPubLinkChapter is built on each
		// call.
		return chapter == null ? new EPubLinkChapter() : chapter;
	}

	public String getName() {
		return chapter == null ? "" : chapter.label;
	}

	@Override
	public String toString() {
		return "[" + getName() + "  " + shortPath + " " + fileId + "]";
	}

	public EPubLinkChapter getLastAccessChapter() {
		EPubLinkChapter tmpChapter = chapter;
		if (chapter != null && chapter.subChapters != null) {
			// Walks the sub-chapters in order and keeps the last one with a non-zero
			// getIndexInChapter, stopping at the first zero; if the first sub-chapter is zero, the
			// chapter itself is returned.
			for (EPubLinkChapter epubLinkChapter : chapter.subChapters) {
				if (epubLinkChapter.getIndexInChapter() != 0) {
					tmpChapter = epubLinkChapter;
				}else {
					break;
				}
			}
		}
		return tmpChapter;
	}
}
