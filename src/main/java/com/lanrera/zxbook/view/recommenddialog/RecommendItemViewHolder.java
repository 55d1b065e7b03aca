/*
 * Binds a RecommendItem to a row that shows its title and a checkbox reflecting its checked flag,
 * and reports row taps to the item click listener as recharge plan events.
 */
package com.lanrera.zxbook.view.recommenddialog;

import com.lanrera.zxbook.R;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;

public class RecommendItemViewHolder extends BaseViewHolder<RecommendItem> {

    TextView titleView;
    CheckBox statusBox;

    public RecommendItemViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) findView(R.id.title);
        statusBox = (CheckBox) findView(R.id.status);
    }

    @Override
    public void bind(final RecommendItem item, final int position) {
        titleView.setText(item.title);
        statusBox.setChecked(item.checked);
        // The checkbox only mirrors item.checked; making it unclickable sends taps to the row
        // listener, so the checked state changes only through that listener and a later rebind.
        statusBox.setClickable(false);

        itemView.setClickable(true);
        itemView.setOnClickListener(v -> {
            // The listener is looked up at tap time and may be unset, in which case the tap does
            // nothing; the position reported is the one captured at bind.
            ItemClickListener itemClickListener = getItemClickListener();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(ItemClickListener.ItemEvent.ITEM_RECHARGE_PLAN, item, position);
            }
        });
    }
}
