/*
 * Action that, when run with no arguments, asks the reader to add a highlight for the current text
 * selection.
 */
package org.geometerplus.android.fbreader;

import com.meizu.media.ebook.ReadingActivity;

import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class SelectionHighlightAciton extends FBAndroidAction 
{
	public SelectionHighlightAciton(ReadingActivity baseActivity, FBReaderApp fbreader) 
	{
		super(baseActivity, fbreader);
	}

	@Override
	protected void run(Object ... params) 
	{
		if (params.length != 0) 
		{
			Bookmark selection = (Bookmark)params[0];
		} 
		else 
		{
			Reader.addSelectionHighlight();
		}
	}

}
