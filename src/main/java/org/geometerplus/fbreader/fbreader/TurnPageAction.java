package org.geometerplus.fbreader.fbreader;

import com.meizu.media.ebook.ReadingActivity;
import com.meizu.media.ebook.common.enums.FBViewState;
import com.meizu.media.ebook.event.ScrollFinishEvent;

import de.greenrobot.event.EventBus;

import org.geometerplus.android.fbreader.FBAndroidAction;
import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;

/**
 * Reader action: turns to the next (previous) page; at the end (start) of a chapter it goes on to the
 * next (previous) chapter, and after the last page of the book it shows the book's end.
 */
public class TurnPageAction extends FBAndroidAction {
    private final boolean myForward;

    public TurnPageAction(ReadingActivity baseActivity, FBReaderApp fbreader, boolean forward) {
        super(baseActivity, fbreader);
        myForward = forward;
    }

    @Override
    protected void run(Object... params) {
        FBView view = Reader.getTextView();
        ZLView.PageIndex index = myForward ? ZLView.PageIndex.next : ZLView.PageIndex.previous;
        if (view.getViewState() == FBViewState.START && myForward) {
            view.setViewState(FBViewState.NORMAL);
        } else if (view.getViewState() == FBViewState.END && !myForward) {
            view.setViewState(FBViewState.NORMAL); // back from the end page to the book's last page
        } else if (view.getModel() != null && view.canScroll(index)) {
            view.onScrollingFinished(index);
        } else if (myForward ? Reader.hasNextChapter() : Reader.hasPrevChapter()) {
            BaseActivity.gotoNextChapter(myForward, null, false);
            return;
        } else if (myForward && view.getViewState() == FBViewState.NORMAL) {
            view.gotoFinishView();
            BaseActivity.getRecommendBooks();
        } else {
            return;
        }
        ZLViewWidget widget = Reader.getViewWidget();
        if (widget != null) {
            widget.repaint();
        }
        EventBus.getDefault().post(new ScrollFinishEvent());
        Reader.runAction("update_page_index");
    }
}
