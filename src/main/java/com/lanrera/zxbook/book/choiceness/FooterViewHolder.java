/*
 * Puts the footer's text into the tv_title view on each bind. The view is looked up again every
 * time rather than kept in a field.
 */
package com.lanrera.zxbook.book.choiceness;

import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;

/**
 * Shows a FooterItem's text (layout zx_footer_choiceneess_view).
 */
public class FooterViewHolder extends BaseViewHolder<FooterItem> {

    public FooterViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(FooterItem item, int position) {
        ((TextView) findView(R.id.tv_title)).setText(item.text);
    }
}
