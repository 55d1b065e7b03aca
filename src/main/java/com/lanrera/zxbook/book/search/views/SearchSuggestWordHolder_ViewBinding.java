/*
 * ButterKnife binding for SearchSuggestWordHolder: the constructor assigns the tv_name TextView
 * from source to the holder, and unbind nulls it after clearing its own target.
 */
package com.lanrera.zxbook.book.search.views;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;


public class SearchSuggestWordHolder_ViewBinding implements Unbinder {
    private SearchSuggestWordHolder target;

    @UiThread
    public SearchSuggestWordHolder_ViewBinding(SearchSuggestWordHolder target, View source) {
        this.target = target;

        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SearchSuggestWordHolder target = this.target;
        // Guards against a second unbind, which would find target already cleared.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvName = null;
    }
}
