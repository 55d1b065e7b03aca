/*
 * Reuses the bind-account row holder in a compact layout for the first-charge tip. The constructor
 * resizes the row once: 56dp height, no top margin, 16dp bottom margin, a 12dp-indented title
 * block, a 32dp avatar and a 14dp title. bind fills the icon, name and optional reward text from a
 * ChargeBindItem, and reports clicks as COMMON_ITEM_CLICK with the item and its position.
 */
package com.lanrera.zxbook.common.charge;

import com.lanrera.zxbook.R;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.device.DeviceUtils;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.img.ImageLoader;
import com.lanrera.zxbook.common.account.BindAccountActivity;

public class ChargeTipBindItemHolder extends BindAccountActivity.BindAccountItemHolder {
    @BindView(R.id.container_title_and_desc)
    ViewGroup containerTitleAndDesc;

    public ChargeTipBindItemHolder(View itemView) {
        super(itemView);

        // The casts require margin layout params on the root and the title container.
        // containerTitleAndDesc is read after super(itemView), so the views must already be bound
        // by the end of that call.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mRootView.getLayoutParams();
        layoutParams.topMargin = 0;
        layoutParams.bottomMargin = DeviceUtils.dip2px(AppUtils.getContext(), 16);
        layoutParams.height = DeviceUtils.dip2px(AppUtils.getContext(), 56);
        mRootView.setLayoutParams(layoutParams);

        layoutParams = (ViewGroup.MarginLayoutParams) containerTitleAndDesc.getLayoutParams();
        layoutParams.leftMargin = DeviceUtils.dip2px(AppUtils.getContext(), 12);
        containerTitleAndDesc.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams params = ivAvatar.getLayoutParams();
        params.height = DeviceUtils.dip2px(AppUtils.getContext(), 32);
        params.width = DeviceUtils.dip2px(AppUtils.getContext(), 32);
        ivAvatar.setLayoutParams(params);

        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
    }

    @Override
    public void bind(final BindAccountActivity.BindAccountItem item, final int position) {
        // The item must be a ChargeBindItem; FirstChargeTipBindAccountActivity registers this
        // holder for that class.
        final ChargeBindItem chargeItem = (ChargeBindItem) item;
        Resources resources = itemView.getContext().getResources();

        ImageLoader.load(ivAvatar, chargeItem.iconRes);
        tvTitle.setText(resources.getString(chargeItem.nameRes));
        final int awardCredits = getAwardCredits(chargeItem.authType);
        // A reward of 0 hides the description with GONE so it takes no space. Any other value is
        // formatted into the welfare string, for example 100 fills the string's placeholder with
        // 100.
        if (awardCredits != 0) {
            tvDesc.setVisibility(View.VISIBLE);
            tvDesc.setText(resources.getString(R.string.zx_guest_account_welfare, awardCredits));
        } else {
            tvDesc.setVisibility(View.GONE);
        }
        mRootView.setBackgroundResource(chargeItem.bgRes);
        // Each bind replaces the listener, so a click reports the item and position from the
        // latest bind.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchItemEvent(ItemClickListener.ItemEvent.COMMON_ITEM_CLICK, chargeItem, position);
            }
        });
    }
}
