/*
 * Binds a VolumeItem to a catalog row showing its name. The subtitle colour is applied only when
 * the item has a reader theme; otherwise the text keeps its current colour. Volume rows set no
 * click listener.
 */
package com.lanrera.zxbook.book.catalog;

import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;

/**
 * A volume title in the reader theme's subtitle colour.
 */
public class VolumeHolder extends BaseViewHolder<VolumeItem> {
    private final TextView tvName;

    public VolumeHolder(View itemView) {
        super(itemView);
        tvName = findView(R.id.tv_name);
    }

    @Override
    public void bind(VolumeItem item, int position) {
        tvName.setText(item.getName());
        if (item.getTheme() != null) {
            tvName.setTextColor(item.getTheme().getSubtitleColor());
        }
    }
}
