/*
 * Binds one NotificationItem row in a list, with the book name as the title and a switch that
 * mirrors item.checked. For an enabled item, tapping either the row or the switch flips
 * item.checked, syncs the switch and reports a CHARGE_TO_DEFAULT item event with the item and
 * position. A disabled item gets a disabled, unchecked switch and no row click.
 */
package com.lanrera.zxbook.user.setting.record;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.user.setting.NotificationItem;

public class NotificationViewHolder extends BaseViewHolder<NotificationItem> {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.btn_switch)
    CheckBox btnSwitch;

    public NotificationViewHolder(View itemView) {
        super(itemView);
        // Fills tvTitle and btnSwitch through NotificationViewHolder_ViewBinding, so they are set
        // before bind runs.
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(NotificationItem item, int position) {
        tvTitle.setText(item.bookName);
        if (item.enabled) {
            btnSwitch.setEnabled(true);
            btnSwitch.setChecked(item.checked);
            // Listeners are set again on every bind so a recycled holder acts on the current item
            // and position.
            itemView.setOnClickListener(v -> {
                item.checked = !item.checked;
                btnSwitch.setChecked(item.checked);
                dispatchItemEvent(ItemClickListener.ItemEvent.CHARGE_TO_DEFAULT, item, position);
            });
            btnSwitch.setOnClickListener(v -> {
                item.checked = !item.checked;
                // The box has already toggled itself on click, and setting it from item.checked
                // keeps both values equal.
                btnSwitch.setChecked(item.checked);
                dispatchItemEvent(ItemClickListener.ItemEvent.CHARGE_TO_DEFAULT, item, position);
            });
        } else {
            // Clearing the row listener stops a holder recycled from an enabled item from toggling
            // a disabled one.
            itemView.setOnClickListener(null);
            btnSwitch.setOnCheckedChangeListener(null);
            btnSwitch.setEnabled(false);
            btnSwitch.setChecked(false);
        }

    }
}
