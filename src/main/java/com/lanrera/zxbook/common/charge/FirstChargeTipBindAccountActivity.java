/*
 * Screen that offers account binding when the first-charge tip is shown. initViews first maps
 * ChargeBindItem to the compact ChargeTipBindItemHolder and the zx_item_account_bind layout. It
 * then adds a BindAccountItemsFragment with type "type_pop" and wires the close button to finish.
 * The registration comes first so the mapping exists before the fragment is added.
 */
package com.lanrera.zxbook.common.charge;

import com.lanrera.zxbook.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.lanrera.zxbook.base.arch.BaseActivity;
import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.base.arch.ViewHolderRegistry;
import com.lanrera.zxbook.common.account.BindAccountItemsFragment;

public class FirstChargeTipBindAccountActivity extends BaseActivity {
    @BindView(R.id.iv_close)
    ImageView ivClose;

    public static void start(Context context) {
        context.startActivity(new Intent(context, FirstChargeTipBindAccountActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activitiy_first_charge_tip_bind_account;
    }

    @Override
    public void initViews(Bundle saveInstanceState) {
        ViewHolderRegistry.getInstance().register(ChargeBindItem.class, R.layout.zx_item_account_bind, ChargeTipBindItemHolder.class);
        showBindAccountFragment();
        bindCloseListener();
    }

    @Override
    public void initData() {
    }

    private void showBindAccountFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After the activity is recreated, the fragment manager restores the fragment already in
        // this container; adding another would stack a second copy.
        if (fragmentManager.findFragmentById(R.id.bind_account_options) != null) {
            return;
        }
        Bundle args = new Bundle();
        // The fragment receives "type_pop" under the key "type".
        args.putString("type", "type_pop");
        BindAccountItemsFragment fragment = BaseFragment.newInstance(args, BindAccountItemsFragment.class);
        fragmentManager.beginTransaction().add(R.id.bind_account_options, fragment).commit();
    }

    private void bindCloseListener() {
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
