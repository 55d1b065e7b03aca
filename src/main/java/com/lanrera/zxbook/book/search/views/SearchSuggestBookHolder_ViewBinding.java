/*
 * ButterKnife binding for SearchSuggestBookHolder: the constructor finds the name TextView and the
 * book ImageView in source and assigns them to the holder; unbind clears both.
 */
package com.lanrera.zxbook.book.search.views;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;


public class SearchSuggestBookHolder_ViewBinding implements Unbinder {
    private SearchSuggestBookHolder target;

    @UiThread
    public SearchSuggestBookHolder_ViewBinding(SearchSuggestBookHolder target, View source) {
        this.target = target;

        // Each lookup throws if its id is missing or the view has another type, so the layout must
        // contain both tv_name and iv_book.
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.mIvBook = Utils.findRequiredViewAsType(source, R.id.iv_book, "field 'mIvBook'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SearchSuggestBookHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvName = null;
        target.mIvBook = null;
    }
}
