/*
 * Fills one coin detail row with the coin count and a tip whose color depends on tipColor. It also
 * shows a divider on every row except the last.
 */
package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.R;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.utils.ResourceUtils;

public class CoinsDetailViewHolder extends BaseViewHolder<CoinsDetailItem> {
    @BindView(R.id.tv_coins)
    TextView tvCoins;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.divider)
    View divider;

    public CoinsDetailViewHolder(View itemView) {
        super(itemView);
        // Fills the three @BindView fields from itemView, so they are set before any bind call.
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(CoinsDetailItem data, int position) {
        // Appending the empty string turns the numeric coins value into text. Example: 120 is
        // shown as "120".
        tvCoins.setText(data.coins +"");
        tvTip.setText(data.tip);
        String tipColor = data.tipColor;
        // TextUtils.equals is null-safe, so a null or any other tipColor falls to the black_40
        // color. Only the exact value "red" turns the tip red.
        if(TextUtils.equals("red",tipColor)){
            tvTip.setTextColor(ResourceUtils.getColor(R.color.zx_text_color_red));
        }else {
            tvTip.setTextColor(ResourceUtils.getColor(R.color.zx_text_color_black_40));
        }
        divider.setVisibility(data.isLast ? View.GONE:View.VISIBLE);
    }
}
