/*
 * Binds a single-title row whose look and clickability depend on the item's enabled flag. Enabled
 * rows use the darker text colour and send a click event through the adapter. Disabled rows use
 * the lighter colour and ignore taps.
 */
package com.lanrera.zxbook.user.setting;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.utils.ResourceUtils;

public class NextViewHolder extends BaseViewHolder<NextItem> {

    @BindView(R.id.tv_title)
    TextView tvTitle;

    public NextViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    @Override
    public void bind(final NextItem item, final int position) {
        tvTitle.setText(item.title);
        // Both branches set a text colour and a click listener. A recycled holder therefore never
        // keeps the colour or handler of the item it showed before.
        if (item.enabled) {
            tvTitle.setTextColor(ResourceUtils.getColor(R.color.zx_color_black_33_100));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchItemEvent(ItemClickListener.ItemEvent.CHARGE_TO_DEFAULT, item, position);
                }
            });
        } else {
            tvTitle.setTextColor(ResourceUtils.getColor(R.color.zx_color_black_20));
            // Removing the listener makes a disabled row ignore taps, even if this holder earlier
            // showed an enabled item.
            itemView.setOnClickListener(null);
        }
    }
}
