/*
 * Binds a SwitchItem to a title and a switch, writes user toggles back into the item and reports
 * them to the adapter's item listener.
 */
package com.lanrera.zxbook.user.setting;

import com.lanrera.zxbook.R;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;

public class SwitchViewHolder extends BaseViewHolder<SwitchItem> {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.btn_switch)
    Switch btnSwitch;

    public SwitchViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(SwitchItem item, int position) {
        tvTitle.setText(item.title);
        // The listener left from an earlier bind of a recycled holder is cleared first, so this
        // does not reach it.
        btnSwitch.setOnCheckedChangeListener(null);
        // Runs while no listener is attached, so showing the stored state fires no event.
        btnSwitch.setChecked(item.checked);
        btnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The item is updated before dispatch, so the listener sees the new value.
                item.checked = isChecked;
                // position is the one passed to this bind call.
                dispatchItemEvent(ItemClickListener.ItemEvent.CHARGE_TO_DEFAULT, item, position);
            }
        });
    }
}
