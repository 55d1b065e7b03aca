/*
 * A table-of-contents entry bound to a DangEPubFile. Its page index inside the chapter is worked
 * out lazily from its anchor through the file's info handler. DEFAULT_INDEX marks that index as
 * not yet known, and preInfo also fills the indexes of any subchapters.
 */
package com.meizu.media.ebook.dangdang.formate.epub;

import java.util.List;

public class EPubLinkChapter {
    /**
     * Sentinel meaning the in-chapter index has not been computed yet.
     */
    public static final int DEFAULT_INDEX = -10;
    public String label;// 显示名字
    public String fullName;// 显示名字全称
    public String chapterId;// 章节ID
    public long serverChapterId;
    public String anchor;
    public List<EPubLinkChapter> subChapters;
    private int indexInChapter = DEFAULT_INDEX;// 在章节内位置
    public int indexInBook;
    public DangEPubFile file;

	/** Whether it's a pay-chapter */
	public boolean needPay = false;

	public int getIndexInChapter(){
	    // Recomputes only while the sentinel is still set; if the file has no info handler, the
	    // value stays -10.
	    if(indexInChapter == DEFAULT_INDEX && file != null){
	        file.preInfo();
			preInfo();
	    }
	    return indexInChapter;
	}

	public void preInfo(){
	    if(file != null && file.infoHandler != null){
	        // Nested entries get their indexes filled in the same pass.
	        indexInChapter = file.infoHandler.getPageIndexByAnchor(anchor);
	        if(subChapters != null){
	            for(EPubLinkChapter subChapter : subChapters){
	                subChapter.preInfo();
                }
            }
        }
    }


	@Override
	public String toString() {
		return "[" + label + " " + fullName + " " + chapterId + "]";
	}
}
