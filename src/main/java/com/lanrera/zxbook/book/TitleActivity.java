/*
 * Hosts a fragment chosen by the "type" extra of the launching intent, below a common title bar.
 * handleIntent sets the title text and alignment from the "title" and "title_left" extras, looks
 * the type up in a static route table, builds the fragment with the intent's extras as its
 * arguments and puts it in the container; an unknown or missing type leaves the container empty.
 * finish calls cancelAuthIfNotLoggedIn on a PhoneGrantFragment in the container before the
 * activity closes.
 */
package com.lanrera.zxbook.book;

import com.lanrera.zxbook.R;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.ad.task.ReadTaskFragment;
import com.lanrera.zxbook.book.bookstore.filter.ExpandFilterFragment;
import com.lanrera.zxbook.book.list.BookListFragment;
import com.lanrera.zxbook.user.account.LoginFragment;
import com.lanrera.zxbook.user.account.phone.PhoneGrantFragment;
import com.lanrera.zxbook.user.feedback.FeedbackFragment;
import com.lanrera.zxbook.user.feedback.chat.FeedbackChatFragment;
import com.lanrera.zxbook.user.purchase.PurchasedBookDetailFragment;
import com.lanrera.zxbook.user.purchase.PurchasedBookFragment;
import com.lanrera.zxbook.user.setting.AutoBuyFragment;
import com.lanrera.zxbook.user.setting.NotificationFragment;
import com.lanrera.zxbook.user.setting.SettingFragment;
import com.lanrera.zxbook.user.setting.StartPageFragment;
import com.lanrera.zxbook.user.setting.account.PrepareDeleteAccountFragment;
import com.lanrera.zxbook.user.setting.account.RequestRemoveAccountFragment;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

import java.util.HashMap;

public class TitleActivity extends SwipeBackActivity {

    /**
     * Several keys share one class, such as login and switch_account, or phone_login, phone_bind
     * and phone_switch_account; in each case the fragment gets the same extras bundle with its
     * type included.
     */
    static HashMap<String, Class<? extends BaseFragment>> fragmentRoutes = new HashMap<>();

    static {
        fragmentRoutes.put("my_feedback", FeedbackFragment.class);
        fragmentRoutes.put("booklist", BookListFragment.class);
        fragmentRoutes.put("auto_buy", AutoBuyFragment.class);
        fragmentRoutes.put("default_start_page", StartPageFragment.class);
        fragmentRoutes.put("setting", SettingFragment.class);
        fragmentRoutes.put("request_delete_account", RequestRemoveAccountFragment.class);
        fragmentRoutes.put("prepare_delete_account", PrepareDeleteAccountFragment.class);
        fragmentRoutes.put("notification", NotificationFragment.class);
        fragmentRoutes.put("purchased_book", PurchasedBookFragment.class);
        fragmentRoutes.put("purchased_book_detail", PurchasedBookDetailFragment.class);
        fragmentRoutes.put("login", LoginFragment.class);
        fragmentRoutes.put("switch_account", LoginFragment.class);
        fragmentRoutes.put("phone_switch_account", PhoneGrantFragment.class);
        fragmentRoutes.put("phone_login", PhoneGrantFragment.class);
        fragmentRoutes.put("phone_bind", PhoneGrantFragment.class);
        fragmentRoutes.put("feedback_chat", FeedbackChatFragment.class);
        fragmentRoutes.put("contidition_query", ExpandFilterFragment.class);
        fragmentRoutes.put("read_task", ReadTaskFragment.class);
    }

    /**
     * Set by TitleActivity_ViewBinding from R.id.title_view; handleIntent uses it without a null
     * check, so the binding has to run before initViews.
     */
    @BindView(R.id.title_view)
    CommonTitleView mTitleView;

    @Override
    public void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_commontitle;
    }

    @Override
    public void initViews(Bundle savedState) {
        handleIntent(getIntent());
    }

    public CommonTitleView getTitleView() {
        return mTitleView;
    }

    protected void handleIntent(Intent intent) {
        if (intent != null) {
            String title = intent.getStringExtra("title");
            boolean left = intent.getBooleanExtra("title_left", false);
            // title_left defaults to false, which leaves the title at its default alignment.
            if (left) {
                mTitleView.alignTitleLeft();
            }
            // A missing or empty title is shown as an empty string.
            mTitleView.setTitle(TextUtils.isEmpty(title) ? "" : title);
            Bundle bundle = intent.getExtras();
            // getExtras returns null when the intent has no extras; the empty bundle then gives a
            // null type, which matches no route.
            if (bundle == null) {
                bundle = new Bundle();
            }
            String type = bundle.getString("type");

            BaseFragment fragment = null;
            if (fragmentRoutes.containsKey(type)) {
                // The whole extras bundle, title extras included, goes to BaseFragment.newInstance
                // together with the route class.
                fragment = BaseFragment.newInstance(bundle, fragmentRoutes.get(type));
            }

            if (fragment != null) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.container, fragment);
                // commitAllowingStateLoss lets the replace go through even after the activity
                // state is saved, but that change can be lost if the saved state is later
                // restored.
                ft.commitAllowingStateLoss();
            }

            mTitleView.setBackListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The title's back button calls onBackPressed, so it takes the same path as
                    // the system back key.
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void finish() {
        // findFragmentById returns whatever fragment is in the container, or null if none was
        // added; only a PhoneGrantFragment gets the extra call.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof PhoneGrantFragment) {
            ((PhoneGrantFragment)fragment).cancelAuthIfNotLoggedIn();
        }
        super.finish();
    }
}
