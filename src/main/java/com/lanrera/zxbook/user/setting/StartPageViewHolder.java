/*
 * Renders a start-page option row and reports clicks on the whole row to the adapter's item
 * listener.
 */
package com.lanrera.zxbook.user.setting;

import com.lanrera.zxbook.R;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;

public class StartPageViewHolder extends BaseViewHolder<StartPageItem> {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_selected)
    TextView tvSelected;

    public StartPageViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(StartPageItem item, int position) {
        tvTitle.setText(item.title);
        // The current choice is marked through the view's selected state rather than its text.
        tvSelected.setSelected(item.selected);
        itemView.setOnClickListener(v -> {
            // The position captured at bind time is what StartPageFragment stores as the chosen
            // start page.
            dispatchItemEvent(ItemClickListener.ItemEvent.CHARGE_TO_DEFAULT, item, position);
        });
    }
}
