/*
 * Renders one recharge package row: the price, the credits with any gift credits in red, and a
 * bold tip line. The tip line shows the package's own tip or else the gift amount, and is hidden
 * when there is neither. Tapping the row dispatches a basic-package recharge event with the item
 * and its position.
 */
package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.R;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.utils.ResourceUtils;

import java.util.Locale;

public class BasicPackageViewHolder extends BaseViewHolder<RechargePackageItem> {

    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_amount)
    TextView tvAmount;
    @BindView(R.id.tv_tip)
    TextView tvTip;

    public BasicPackageViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(final RechargePackageItem item, final int position) {
        // The stored price is divided by 100 before it is displayed.
        tvPrice.setText(String.valueOf(item.price / 100));

        String text;
        // With gift credits the unit is left off the base amount because it follows the gift part,
        // e.g. 1000 + 200书币; without a gift the text reads 1000书币.
        if (item.giftCredits > 0) {
            text = String.format(Locale.CHINA, "%d", item.credits);
        } else {
            text = String.format(Locale.CHINA, "%d书币", item.credits);
        }

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append(text);
        if (item.giftCredits > 0) {
            stringBuilder.append(String.format(Locale.CHINA, " + %d书币", item.giftCredits));
        }
        // Red runs from the end of the base amount to the end of the text, so it covers only the
        // gift part; without a gift the range is empty and nothing turns red.
        stringBuilder.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.zx_text_color_red)), text.length(), stringBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvAmount.setText(stringBuilder);

        if (item.tip != null && !TextUtils.isEmpty(item.tip)) {
            // optional tip will override gift amount tip
            tvTip.setVisibility(View.VISIBLE);
            String tip = item.tip;
            SpannableString spannableString = new SpannableString(tip);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, tip.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tvTip.setText(spannableString);
        } else if (item.giftCredits != 0) {
            // without a tip, show the gift amount if there is any
            tvTip.setVisibility(View.VISIBLE);
            String tip = String.format(Locale.CHINA, "赠 %d", item.giftCredits);
            SpannableString spannableString = new SpannableString(tip);
            // Bold starts at index 1, so the leading 赠 stays regular while the space and number
            // are bold, e.g. "赠 200".
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 1, tip.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tvTip.setText(spannableString);
        }else {
            tvTip.setVisibility(View.GONE);
        }

        // A new listener is set on each bind so the click reports the item and position of the
        // current binding.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchItemEvent(ItemClickListener.ItemEvent.CHARGE_TO_PACKAGE_RECHARGE_BASIC, item, position);
            }
        });
    }
}
