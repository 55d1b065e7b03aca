/*
 * Binds one auto-buy row: the book name goes into the title, and the switch image's selected state
 * reflects the item's checked flag. A tap on the switch, not on the whole row, is sent to the
 * adapter's item listener along with the item and its position.
 */
package com.lanrera.zxbook.user.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;

public class AutoBuyViewHolder extends BaseViewHolder<BookNotificationItem> {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.btn_switch)
    ImageView btnSwitch;

    public AutoBuyViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    @Override
    public void bind(final BookNotificationItem item, final int position) {
        tvTitle.setText(item.bookName);
        ImageView imageView = btnSwitch;
        // The selected state drives how the switch image looks, so an item with checked true shows
        // as switched on.
        imageView.setSelected(item.checked);
        // The listener is set again on every bind, so a recycled holder reports its current item
        // and position, not an earlier one.
        imageView.setOnClickListener(v -> dispatchItemEvent(ItemClickListener.ItemEvent.CHARGE_TO_DEFAULT, item, position));
    }

}
