/*
 * Shows a CoinItem's balance as the coin count followed by the coin unit, and reports a tap on the
 * row as a common item click carrying the item and its position.
 */
package com.lanrera.zxbook.user.account;

import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;

import java.util.Locale;

public class CoinViewHolder extends BaseViewHolder<CoinItem> {
    private final TextView coins;

    public CoinViewHolder(View itemView) {
        super(itemView);
        coins = itemView.findViewById(R.id.tv_coins);
    }

    @Override
    public void bind(CoinItem item, int position) {
        coins.setText(String.format(Locale.CHINA, "%d书币", item.coins));
        // The listener is set again on every bind so that a recycled row reports its current item
        // and position.
        itemView.setOnClickListener(v -> dispatchItemEvent(ItemClickListener.ItemEvent.COMMON_ITEM_CLICK, item, position));
    }
}
