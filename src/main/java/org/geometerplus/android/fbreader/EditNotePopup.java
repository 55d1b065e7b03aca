/*
 * Popup with copy, share and delete buttons for an existing note, shown beside its text. The
 * caller stores the note with setBookmark and places the window with move; a click runs the
 * matching reader action with that bookmark and then hides the active popup. The layout is
 * inflated into the root once per activity and centred horizontally, while its vertical place
 * comes only from the translation set in move.
 */
package org.geometerplus.android.fbreader;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.meizu.media.ebook.R;
import com.meizu.media.ebook.ReadingActivity;

import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

public class EditNotePopup extends ButtonsPopupPanel
{
    public static final String ID = "EditNotePopup";
    
    public EditNotePopup(FBReaderApp fbreader) 
    {
        super(fbreader);
    }

    @Override
    public void createControlPanel(ReadingActivity activity, RelativeLayout root) 
    { 
        // Returning early keeps a second copy of the layout from being inflated into the same root
        // when the panel is requested again.
        if (myWindow != null && activity == myWindow.getContext()) 
        {
            // already created for this activity
            return;
        }
        activity.getLayoutInflater().inflate(R.layout.simple_popup, root);
        //popup
       myWindow = (SimplePopupWindow)root.findViewById(R.id.popup);
        //submenu
        bindButton(R.id.popup_copy_note);
        bindButton(R.id.popup_share_note);
        bindButton(R.id.popup_delete_note);

        RelativeLayout.LayoutParams layoutParams = 
        		new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        myWindow.setLayoutParams(layoutParams);
    }
    
    private void bindButton(int id) 
    {
        myWindow.findViewById(id).setOnClickListener(this);
    }
    
    private Bookmark bookmark;
    
    
    /**
     * Start of the note at element level, with the character offset forced to 0.
     */
    private static ZLTextPosition startPosition(Bookmark bk) {
        return new ZLTextFixedPosition(
    			bk.getParagraphIndex(), bk.getElementIndex(), 0
            );
		}

    /**
     * A bookmark with no stored end is treated as ending at its own position.
     */
    private static ZLTextPosition endPosition(Bookmark bk) {
		final ZLTextPosition bkEnd = bk.getEnd();
		return bkEnd != null ? bkEnd : bk;
	}
    
    public void move(Bookmark selection) 
    {
        if (myWindow != null) 
        {
        	// The top edge uses YStart and the bottom edge uses YEnd of the text elements nearest the selection on the current page.
        	int selectionStart = ((FBView)Application.getCurrentView()).myCurrentPage.TextElementMap
  		              .getFirstAfter(new ZLTextFixedPosition(startPosition(selection))).YStart;
        	int selectionEnd = ((FBView)Application.getCurrentView()).myCurrentPage.TextElementMap
  		              .getLastBefore(new ZLTextFixedPosition(endPosition(selection))).YEnd;
        	// The popup goes above the selection when there is room for its height plus the gap,
        	// otherwise below it; e.g. with height 100 and gap 30, a selection starting at y=200
        	// gives y=70, while one starting at y=100 puts the popup at the selection's end plus
        	// 30.
        	int gap = 30; 
            int popupHeight = myWindow.getHeight();
            int y = 0;
            
            if (selectionStart > popupHeight + gap) {
          	  y = selectionStart - popupHeight - gap;
            }
            else {
          	  y = selectionEnd + gap;
            }
            myWindow.setTranslationY(y);
        }
    }
    
    @Override
    public void onClick(View v) 
    { 
        switch (v.getId()) 
        {
            case R.id.popup_copy_note:
            	Application.runAction("selectionBookmark", bookmark);
            	
                break;
            case R.id.popup_share_note:
            	Application.runAction("selectionShare", bookmark);
            	
                break;
            case R.id.popup_delete_note:
            	Application.runAction("deletenote", bookmark);
                break;
        }
        // Runs after every click, including ids not listed, so the popup always closes; a bookmark
        // that was never set reaches the action as null.
        Application.hideActivePopup();
    }
    
    @Override
    public String getId()
    {
        return ID;
    }

	public Bookmark getBookmark() {
		return bookmark;
	}

	public void setBookmark(Bookmark bookmark) {
		this.bookmark = bookmark;
	}
    
}
