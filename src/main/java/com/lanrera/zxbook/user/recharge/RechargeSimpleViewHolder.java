/*
 * Shows one payment way as a checkbox labelled from the wrapped RechargeItem and checked when that
 * item is selected. A tap dispatches ACTION_ITEM_CLICK; the activity's listener then rewrites the
 * selection and redraws, and the rebind sets the checkbox back to the selected flag.
 */
package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.R;
import android.view.View;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;

public class RechargeSimpleViewHolder extends BaseViewHolder<RechargeSimpleItem> {

    @BindView(R.id.tv_charge_item)
    CheckBox mCheckBox;

    public RechargeSimpleViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(RechargeSimpleItem data, int position) {
        RechargeItem item = data.item;
        mCheckBox.setText(item.label);
        mCheckBox.setChecked(item.selected);
        mCheckBox.setOnClickListener(v -> dispatchItemEvent(ItemClickListener.ItemEvent.ACTION_ITEM_CLICK, data, position));
    }

}
