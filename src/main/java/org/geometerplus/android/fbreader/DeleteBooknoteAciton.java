/*
 * Action that removes a bookmark from the reader's collection, then refreshes the bookmark
 * highlightings of the book text view and repaints it. It expects the Bookmark as its first
 * argument and does nothing when there are no arguments or that argument is null.
 */
package org.geometerplus.android.fbreader;

import com.meizu.media.ebook.ReadingActivity;

import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class DeleteBooknoteAciton extends FBAndroidAction 
{
	public DeleteBooknoteAciton(ReadingActivity baseActivity, FBReaderApp fbreader) 
	{
		super(baseActivity, fbreader);
	}

	@Override
	protected void run(Object ... params) 
	{
		 if(params == null || params.length <= 0){
	            return;
	        }
		 Bookmark selection = (Bookmark)params[0];
        if (selection != null) {
        	Reader.Collection.deleteBookmark(selection);
			Reader.setBookmarkHighlightings(Reader.BookTextView, null);
			Reader.getViewWidget().repaint();
        }
	}

}
