/*
 * Holds one highlight's on-screen rectangles, its text and its color index. The public id and
 * bookId are not set by the constructor.
 */
package org.geometerplus.fbreader.fbreader;

import com.dangdang.reader.dread.jni.BaseJniWarp;

public class DangBookHighLight {
	BaseJniWarp.ERect[] rects;
	String text;
	int colorIndex;
	public long id;
	public long bookId;
	
	public DangBookHighLight(BaseJniWarp.ERect[] rects, String text, int colorIndex){
		this.rects = rects;
		this.text = text;
		this.colorIndex = colorIndex;
	}
}
