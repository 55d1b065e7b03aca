/*
 * Looks up the row's views by id and stores them in the BookmarkItemViewHolder fields, then clears
 * those fields again on unbind.
 */
package com.lanrera.zxbook.reader.bookmark;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;


public class BookmarkItemViewHolder_ViewBinding implements Unbinder {
    private BookmarkItemViewHolder target;

    @UiThread
    public BookmarkItemViewHolder_ViewBinding(BookmarkItemViewHolder target, View source) {
        this.target = target;

        // Each lookup throws, naming the field, when the view is missing from the layout or has a
        // different type.
        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
        target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
        target.tvChapterName = Utils.findRequiredViewAsType(source, R.id.tv_chapter_name, "field 'tvChapterName'", TextView.class);
        target.ivBookmark = Utils.findRequiredViewAsType(source, R.id.iv_bookmark, "field 'ivBookmark'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BookmarkItemViewHolder target = this.target;
        // A second unbind is rejected because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.tvContent = null;
        target.tvProgress = null;
        target.tvTime = null;
        target.tvChapterName = null;
        target.ivBookmark = null;
    }
}
