/*
 * Renders one SpecialPackageItem: its label, a price line built from type and count with both
 * numbers enlarged and bold, and an amount line from status with an optional red suffix from flag.
 * A tap reports CHARGE_TO_PACKAGE_RECHARGE_SPECIAL with the item and its bound position.
 */
package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.R;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.utils.ResourceUtils;

import java.util.Locale;

public class SpecialPackageViewHolder extends BaseViewHolder<SpecialPackageItem> {

    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_amount)
    TextView tvAmount;

    public SpecialPackageViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(SpecialPackageItem item, int position) {

        tvTip.setText(item.label);

        // amounts are held in fen and shown in yuan
        String priceText = String.valueOf(item.type / 100);
        // Integer division drops the remainder, so a count of 1999 shows as 19.
        String awardText = String.valueOf(item.count / 100);
        // With type 3000 and count 500 the text is "30 元 赠 5 元". The first pair of spans covers
        // "30" and the second pair covers "5".
        String content = String.format("%s 元 赠 %s 元", priceText, awardText);
        SpannableString ss = new SpannableString(content);
        StyleSpan bold_priceText = new StyleSpan(Typeface.BOLD);
        // Each number gets its own span objects, because calling setSpan with a span already
        // attached moves it rather than copying it.
        RelativeSizeSpan bigSize_priceText = new RelativeSizeSpan((float) 1.57);
        int start = content.indexOf(priceText);
        int end = start + priceText.length();
        ss.setSpan(bigSize_priceText, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(bold_priceText, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        StyleSpan bold_awardText = new StyleSpan(Typeface.BOLD);
        RelativeSizeSpan bigSize_awardText = new RelativeSizeSpan((float) 1.57);
        // The award search starts after the price, so digits inside the price cannot match. With
        // type 5000 and count 500 the text begins "50", and a search from zero would enlarge the
        // "5" of the price instead.
        start = content.indexOf(awardText, end);
        end = start + awardText.length();
        ss.setSpan(bigSize_awardText, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(bold_awardText, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvPrice.setText(ss);

        String coinText = String.format(Locale.CHINA, "%d", item.status);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(coinText);
        if (item.flag > 0) {
            spannableStringBuilder.append(String.format(Locale.CHINA, " + %d书币", item.flag));
        }
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ResourceUtils.getColor(R.color.zx_text_color_red));
        // The red span starts after the status digits. With status 600 and flag 60, only " + 60书币"
        // is red. With flag 0 or less nothing is appended and the span is empty.
        spannableStringBuilder.setSpan(colorSpan, coinText.length(), spannableStringBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvAmount.setText(spannableStringBuilder);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchItemEvent(ItemClickListener.ItemEvent.CHARGE_TO_PACKAGE_RECHARGE_SPECIAL, item, position);
            }
        });

    }
}
