/*
 * Renders one row of the synced list with a switch instead of a checkbox. When the item reports
 * its limit reached, the switch is hidden and a status label is shown; otherwise the switch
 * reflects isSynced. Tapping the switch sends COMMON_ITEM_CLICK and tapping elsewhere on the row
 * sends TO_READER, so the activity can tell toggling sync apart from opening the book.
 */
package com.lanrera.zxbook.user.shelf.sync;

import com.lanrera.zxbook.R;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.view.ViewStub;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;

/**
 * 同步列表中的Item
 */
public class SyncItemViewHolder extends BaseViewHolder<SyncItem> {
    TextView titleView;
    TextView statusText;
    ImageView iconView;
    CompoundButton checkBox;

    public SyncItemViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.text);

        statusText = itemView.findViewById(R.id.status_text);

        iconView = itemView.findViewById(R.id.icon);

        // The same row layout serves both lists; only the control inflated into this stub differs.
        ViewStub stub = itemView.findViewById(R.id.vs_status);
        stub.setLayoutResource(R.layout.zx_viewstub_sync_switch);
        stub.inflate();
        checkBox = itemView.findViewById(R.id.status);
    }

    @Override
    public void bind(SyncItem item, int position) {
        String bookName = item.localBook.bookName;
        titleView.setText(bookName);

        iconView.setImageResource(getIconRes(bookName));

        // The limit check takes precedence over the sync state when choosing which control to
        // show.
        if (item.isLimitReached()) {
            showStatusText();
        } else {
            updateCheckState(item);
        }
        // Both listeners are replaced on each bind so that they capture this item and position.
        checkBox.setOnClickListener(v -> {
            ItemClickListener listener = getItemClickListener();
            if (listener != null) {
                listener.onItemClick(ItemClickListener.ItemEvent.COMMON_ITEM_CLICK, item, position);
            }
        });
        itemView.setOnClickListener(v -> {
            ItemClickListener listener = getItemClickListener();
            if (listener != null) {
                listener.onItemClick(ItemClickListener.ItemEvent.TO_READER, item, position);
            }
        });
    }

    private void updateCheckState(SyncItem item) {
        statusText.setVisibility(View.INVISIBLE);
        checkBox.setVisibility(View.VISIBLE);
        // The switch state comes from isSynced, not from the item's checked field.
        checkBox.setChecked(item.isSynced());
    }

    private void showStatusText() {
        statusText.setVisibility(View.VISIBLE);
        checkBox.setVisibility(View.INVISIBLE);
    }

    @DrawableRes
    private int getIconRes(String bookName) {
        if (bookName == null) {
            return R.drawable.zx_ic_book_txt;
        }

        // Uses the same extension rule as the download rows: the text after the last dot, ignoring
        // case, with the txt icon for null, no dot or unknown suffixes.
        String suffix = null;
        int pos = bookName.lastIndexOf(".");
        if (pos >= 0) {
            suffix = bookName.substring(pos + 1);
        }
        if ("txt".equalsIgnoreCase(suffix)) {
            return R.drawable.zx_ic_book_txt;
        } else if ("epub".equalsIgnoreCase(suffix)) {
            return R.drawable.zx_ic_book_epub;
        } else {
            return R.drawable.zx_ic_book_txt;
        }
    }

}
