/*
 * Renders one AccountItem row in a list. The row background comes from the item type and its first
 * or last position, and the row then shows the icon, title, optional hint, label, optional tip
 * with red dot, and divider. Every tap on the row is forwarded through dispatchItemEvent.
 * ButterKnife binds the child views once, in the constructor.
 */
package com.lanrera.zxbook.user.account;

import com.lanrera.zxbook.R;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;

public class AccountViewHolder extends BaseViewHolder<AccountItem> {
    @BindView(R.id.iv_icon)
    ImageView ivIcon;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.tv_hint)
    TextView tvHint;
    @BindView(R.id.tv_label)
    TextView tvLabel;
    @BindView(R.id.tv_tip)
    TextView tvTip;

    @BindView(R.id.red_point)
    View redPoint;
    @BindView(R.id.divider)
    View divider;

    public AccountViewHolder(View itemView) {
        super(itemView);
        // Binding here lets bind() use the child views on every recycle.
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(AccountItem item, int position) {
        // Type 0 is checked first, so a type-0 row stays white even when it is first or last.
        if (item.getType() == 0) {
            //类型为0，白色背景
            itemView.setBackgroundResource(R.color.zx_white);
        } else if (item.isFirst() && item.isLast()) {
            //既是第一项又是最后一项，上下8圆角背景
            itemView.setBackgroundResource(R.drawable.zx_shape_bg_round_8);
        } else if (item.isFirst()) {
            //第一项   顶部8圆角背景
            itemView.setBackgroundResource(R.drawable.zx_shape_bg_round_top_8);
        } else {
            //其他  底部8圆角背景
            itemView.setBackgroundResource(R.drawable.zx_shape_bg_round_bottom_8);
        }

        item.bindIcon(ivIcon);
        tvTitle.setText(item.title);

        // TextUtils.isEmpty treats null and "" alike, so the hint is hidden in both cases.
        if (!TextUtils.isEmpty(item.hint)) {
            tvHint.setVisibility(View.VISIBLE);
            tvHint.setText(item.hint);
        } else {
            tvHint.setVisibility(View.GONE);
        }

        item.bindLabel(tvLabel);

        // The red dot shows only with a visible tip, so showRedPoint has no effect when the tip is
        // empty.
        if (!TextUtils.isEmpty(item.tip)) {
            tvTip.setText(item.tip);
            tvTip.setVisibility(View.VISIBLE);
            redPoint.setVisibility(item.showRedPoint ? View.VISIBLE : View.GONE);
        } else {
            tvTip.setVisibility(View.GONE);
            redPoint.setVisibility(View.GONE);
        }

        divider.setVisibility(item.showDivider ? View.VISIBLE : View.GONE);
        // A new listener is set on every bind, so a recycled row reports the item and position it
        // currently shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every row sends the same CHARGE_TO_DEFAULT event, and the receiver tells rows
                // apart by the item and position.
                dispatchItemEvent(ItemClickListener.ItemEvent.CHARGE_TO_DEFAULT, item, position);
            }
        });
    }
}
