/*
 * Binds a folder entry in a list: it shows the folder name, a preview drawn by FolderBookView and,
 * in edit mode, a selection marker. Taps toggle the selection when the item is editable and then
 * always send the group-item event to the adapter's listener. Long clicks send their own event
 * only outside edit mode.
 */
package com.lanrera.zxbook.book.shelf;

import com.lanrera.zxbook.R;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;

public class FolderListViewHolder extends BaseViewHolder<FolderItem> {

    @BindView(R.id.folder_book_view)
    FolderBookView mFolderBookView;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_selected)
    TextView tvSelected;

    public FolderListViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    @Override
    public void bind(FolderItem foldItem, int position) {
        Logger.d("FolderListViewHolder", "onBind position : " + position + " foldItem : " + foldItem);
        tvName.setText(foldItem.getFolderName());
        // The marker is shown only in edit mode, and its selected state mirrors the item's flag.
        if (foldItem.editMode) {
            tvSelected.setVisibility(View.VISIBLE);
            tvSelected.setSelected(foldItem.selected);

        } else {
            tvSelected.setVisibility(View.GONE);
        }
        mFolderBookView.bindFolder(foldItem);

        // The selection flag is flipped before the event is sent, so the listener sees the new
        // state. In edit mode, items that are not selectable are not flipped, but they still send
        // the event.
        itemView.setOnClickListener(v -> {
            if (foldItem.editMode && foldItem.selectable) {
                foldItem.selected = !foldItem.selected;
                tvSelected.setSelected(foldItem.selected);
            }
            dispatchItemEvent(ItemClickListener.ItemEvent.CHARGE_TO_BOOK_SHELF_GROUP_ITEM, foldItem, position);
        });

        // Long clicks are cleared in edit mode, so a rebound view does not keep the listener from
        // an earlier binding.
        if (!foldItem.editMode) {
            itemView.setOnLongClickListener(v -> {
                dispatchItemEvent(ItemClickListener.ItemEvent.CHARGE_TO_BOOK_SHELF_GROUP_ITEM_LONG_CLICK, foldItem, position);
                return true;
            });
        } else {
            itemView.setOnLongClickListener(null);
        }
        itemView.setTag(position);

    }
}
