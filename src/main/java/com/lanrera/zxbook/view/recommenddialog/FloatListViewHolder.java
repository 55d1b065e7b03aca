/*
 * Binds one recommended book into a row of the recommend dialog's list, and turns taps on the row
 * into selection toggles. The selection is stored on the book item itself, so a rebind of the same
 * item shows the same check state. Each tap is passed on through dispatchItemEvent as a common
 * item click.
 */
package com.lanrera.zxbook.view.recommenddialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.img.ImageLoader;

/**
 * A book of the recommend dialog: cover and name; a tap toggles its selection and tells the
 * dialog.
 */
public class FloatListViewHolder extends BaseViewHolder<RecommendDialogBean.WindowContentBean.BooksBean> {
    private final ImageView cover;
    private final TextView name;
    private final View check;

    public FloatListViewHolder(View itemView) {
        super(itemView);
        cover = itemView.findViewById(R.id.iv_cover);
        name = itemView.findViewById(R.id.tv_name);
        check = itemView.findViewById(R.id.iv_check);
    }

    @Override
    public void bind(RecommendDialogBean.WindowContentBean.BooksBean item, int position) {
        ImageLoader.load(getContext(), cover, item.coverUrl, 2);
        name.setText(item.name);
        check.setSelected(item.selected);
        // The listener is replaced on every bind, so a recycled row always toggles the item it
        // shows now, with the position it was bound at.
        itemView.setOnClickListener(v -> {
            item.selected = !item.selected;
            check.setSelected(item.selected);
            dispatchItemEvent(ItemClickListener.ItemEvent.COMMON_ITEM_CLICK, item, position);
        });
    }
}
