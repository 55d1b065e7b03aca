/*
 * Shows a BalanceItem as a balance row with an amount and a withdrawal tip; clicks on the row and
 * on its action view go back through dispatchItemEvent.
 */
package com.lanrera.zxbook.user.account.view;

import com.lanrera.zxbook.R;
import android.view.View;
import android.widget.TextView;

import com.lanrera.android.utils.StringUtil;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.SimpleClickListener;
import com.lanrera.zxbook.user.account.model.BalanceItem;

import java.util.Locale;

public class MoneyItemViewHolder extends BaseViewHolder<BalanceItem> {
    private TextView title;
    private TextView money;
    private TextView summary;
    private TextView tips;
    private TextView action;

    public MoneyItemViewHolder(View itemView) {
        super(itemView);
        title = (TextView) findView(R.id.title);
        money = (TextView) findView(R.id.money);
        summary = (TextView) findView(R.id.summary);
        tips = (TextView) findView(R.id.tips);
        action = (TextView) findView(R.id.action);
    }

    @Override
    public void bind(BalanceItem data, int position) {
        if (!data.isEmpty()) {
            // The amount is in hundredths: 12345 shows as "123.45". An empty item shows "-".
            this.money.setText(String.format(Locale.CHINA, "%.2f", data.amount / 100F));
        } else {
            this.money.setText("-");
        }
        // Cleared to null when no tip applies, so a reused view keeps no old tip.
        if (!data.isEmpty() && data.coins > 0) {
            this.tips.setText(getContext().getString(R.string.zx_withdrawal_tips, StringUtil.coin2money(data.coins)));
        } else {
            this.tips.setText(null);
        }

        // Listeners are set again on each bind so they carry this data and position: the row sends
        // COMMON_ITEM_CLICK, the action view sends ACTION_ITEM_CLICK.
        itemView.setOnClickListener(new SimpleClickListener() {
            @Override
            public void onViewClick(View v) {
                dispatchItemEvent(ItemClickListener.ItemEvent.COMMON_ITEM_CLICK, data, position);
            }
        });

        action.setOnClickListener(new SimpleClickListener() {
            @Override
            public void onViewClick(View v) {
                dispatchItemEvent(ItemClickListener.ItemEvent.ACTION_ITEM_CLICK, data, position);
            }
        });
    }
}
