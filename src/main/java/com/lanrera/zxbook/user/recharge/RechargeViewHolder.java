/*
 * Binds one RechargeItem row: its icon, title, a not-installed hint and a selected marker. A tap
 * is reported upward through dispatchItemEvent with CHARGE_TO_DEFAULT, the item and the position
 * it had when bound. ButterKnife.bind in the constructor fills the four fields.
 */
package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.img.ImageLoader;

public class RechargeViewHolder extends BaseViewHolder<RechargeItem> {

    @BindView(R.id.iv_icon)
    ImageView ivIcon;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_hint)
    TextView tvHint;
    @BindView(R.id.tv_selected)
    TextView tvSelected;

    public RechargeViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(RechargeItem item, int position) {
        // -1 means no icon. Clearing matters because the ImageView is reused and would otherwise
        // keep the previous row's image.
        if (item.iconRes != -1) {
            ImageLoader.loadResource(ivIcon, item.iconRes, 2);
        } else {
            ImageLoader.clear(ivIcon);
        }
        tvTitle.setText(item.title);
        // Installed items get an empty hint, so no text from a recycled row remains.
        tvHint.setText(item.installed ? "" : "未安装");
        tvSelected.setSelected(item.selected);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchItemEvent(ItemClickListener.ItemEvent.CHARGE_TO_DEFAULT, item, position);
            }
        });
    }
}
