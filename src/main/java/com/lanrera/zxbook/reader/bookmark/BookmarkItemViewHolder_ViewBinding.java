package com.lanrera.zxbook.reader.bookmark;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.AppResources;

public class BookmarkItemViewHolder_ViewBinding implements Unbinder {
    private BookmarkItemViewHolder target;

    @UiThread
    public BookmarkItemViewHolder_ViewBinding(BookmarkItemViewHolder target, View source) {
        this.target = target;

        target.tvContent = Utils.findRequiredViewAsType(source, AppResources.IdRes.tv_content, "field 'tvContent'", TextView.class);
        target.tvProgress = Utils.findRequiredViewAsType(source, AppResources.IdRes.tv_progress, "field 'tvProgress'", TextView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, AppResources.IdRes.tv_time, "field 'tvTime'", TextView.class);
        target.tvChapterName = Utils.findRequiredViewAsType(source, AppResources.IdRes.tv_chapter_name, "field 'tvChapterName'", TextView.class);
        target.ivBookmark = Utils.findRequiredViewAsType(source, AppResources.IdRes.iv_bookmark, "field 'ivBookmark'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BookmarkItemViewHolder target = this.target;
        // A second unbind throws, because the first call has already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        // Nulling the fields drops the holder's references to the row views after unbinding.
        target.tvContent = null;
        target.tvProgress = null;
        target.tvTime = null;
        target.tvChapterName = null;
        target.ivBookmark = null;
    }
}
