/*
 * Screen that lists the account types a user can bind. The activity only hosts a title bar and
 * adds BindAccountItemsFragment into its container. That fragment builds one BindAccountItem per
 * bindable AuthType, and BindAccountItemHolder draws each row from the item's resource ids plus a
 * configured credit award. Row clicks are not handled here: the holder dispatches a
 * COMMON_ITEM_CLICK event carrying the item, and the fragment receives it as the item click
 * listener.
 */
package com.lanrera.zxbook.common.account;

import com.lanrera.zxbook.R;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.img.ImageLoader;
import com.lanrera.zxbook.common.auth.AuthType;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

public class BindAccountActivity extends SwipeBackActivity {
    @BindView(R.id.ctv_title)
    @Nullable
    CommonTitleView ctvTitle;


    /**
     * Row model that copies the background, icon and name resource ids from its AuthType once,
     * when it is built.
     */
    public static class BindAccountItem implements ListItem {

        public @DrawableRes
        int bgRes;
        public @DrawableRes
        int iconRes;
        public @StringRes
        int nameRes;
        public AuthType authType;

        public BindAccountItem(AuthType authType) {
            this.authType = authType;
            this.bgRes = authType.getBindBg();
            this.iconRes = authType.getBindIcon();
            this.nameRes = authType.getBindName();
        }
    }

    public static class BindAccountItemHolder extends BaseViewHolder<BindAccountActivity.BindAccountItem> {

        @BindView(R.id.iv_avatar)
        public ImageView ivAvatar;
        @BindView(R.id.tv_title)
        public TextView tvTitle;
        @BindView(R.id.tv_desc)
        public TextView tvDesc;
        @BindView(R.id.tv_switch_auth)
        public TextView tvSwitchAuth;
        @BindView(R.id.ll_hw_item)
        public LinearLayout mRootView;

        public BindAccountItemHolder(View itemView) {
            super(itemView);
            // Binds the views in the constructor so they are ready before any bind call.
            ButterKnife.bind(this, itemView);
        }

        /**
         * Fills the row: icon, title and background come from the item's resource ids. The
         * description line appears only when the configured award for the item's AuthType is
         * non-zero.
         */
        @Override
        public void bind(final BindAccountItem item, int position) {
            Resources res = itemView.getContext().getResources();
            ImageLoader.load(ivAvatar, item.iconRes);
            tvTitle.setText(res.getString(item.nameRes));
            mRootView.setBackgroundResource(item.bgRes);
            int award = getAwardCredits(item.authType);
            // A zero award hides the line with GONE, so it takes no space. An award of 50, for
            // example, shows the welfare string formatted with 50.
            if (award != 0) {
                tvDesc.setVisibility(View.VISIBLE);
                tvDesc.setText(res.getString(R.string.zx_guest_account_welfare, award));
            } else {
                tvDesc.setVisibility(View.GONE);
            }

            // The listener is set again on every bind, so a recycled row reports its current item.
            // The position it passes is always 0, not the adapter position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchItemEvent(ItemClickListener.ItemEvent.COMMON_ITEM_CLICK, item, 0);
                }
            });
        }

        /**
         * WX and PHONE each read their own config value; every other AuthType uses the general
         * award value.
         */
        protected int getAwardCredits(AuthType authType) {
            switch (authType) {
                case WX:
                    return Config.BIND_ACCOUNT_AWARD_CREDITS_GIFT_WX.getIntValue();
                case PHONE:
                    return Config.BIND_ACCOUNT_AWARD_CREDITS_GIFT_PHONE.getIntValue();
                default:
                    return Config.BIND_ACCOUNT_AWARD_CREDITS_GIFT.getIntValue();
            }
        }
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, BindAccountActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_bind_account;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // The title bar's back button just finishes the activity.
        ctvTitle.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Null is passed as the arguments here. The fragment builds ChargeBindItem rows only when
        // its arguments carry a "type" of "type_pop".
        BindAccountItemsFragment itemsFragment = BaseFragment.newInstance(null, BindAccountItemsFragment.class);
        fragmentManager.beginTransaction().add(R.id.container, itemsFragment).commit();

    }

    /**
     * Nothing is loaded here; the fragment loads the user and the bindable types itself.
     */
    @Override
    public void initData() {

    }
}
