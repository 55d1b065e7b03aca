/*
 * Binds the coin header: the balance text, an expiring-coins tip that shows only when
 * expiringCoins is positive, and a recharge button that dispatches TO_RECHARGE_VIEW with the item
 * and position. ButterKnife.bind in the constructor fills the three fields.
 */
package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.R;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;

import java.util.Locale;

public class UserCoinHeaderViewHolder extends BaseViewHolder<UserCoinHeaderItem> {

    @BindView(R.id.tv_coins)
    TextView tvCoins;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.btn_recharge)
    TextView btnRecharge;

    public UserCoinHeaderViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(UserCoinHeaderItem item, int position) {
        tvCoins.setText(String.format(Locale.CHINA, "%d书币", item.coins));

        // The else branch hides the tip again because this holder may be reused for a header that
        // had expiring coins.
        if (item.expiringCoins > 0) {
            tvTip.setVisibility(View.VISIBLE);
            tvTip.setText(String.format(Locale.CHINA, "%d书币即将过期", item.expiringCoins));
        } else {
            tvTip.setVisibility(View.GONE);
        }

        btnRecharge.setOnClickListener(v -> {
            dispatchItemEvent(ItemClickListener.ItemEvent.TO_RECHARGE_VIEW, item, position);
        });
    }
}
