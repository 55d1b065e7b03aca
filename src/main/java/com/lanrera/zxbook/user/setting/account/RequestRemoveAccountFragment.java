/*
 * Shows the account-deletion information page in a WebView and offers an action that opens
 * PrepareDeleteAccountFragment. initViews sets up the WebView's user agent, JavaScript and a
 * version header before initData loads the page with that header. When the conditions screen
 * reports RESULT_OK under request code 100, this screen passes the same result to its own host
 * activity and closes it, so the deletion flow ends together.
 */
package com.lanrera.zxbook.user.setting.account;

import com.lanrera.zxbook.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanrera.android.utils.PackageUtil;
import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.book.TitleActivity;
import com.lanrera.zxbook.utils.ResourceUtils;

import java.util.HashMap;

public class RequestRemoveAccountFragment extends BaseFragment {
    /**
     * Launches the hosting TitleActivity with a type extra of request_delete_account and waits for
     * its result under requestCode.
     */
    public static void start(Fragment fragment, String title, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), TitleActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", "request_delete_account");
        fragment.startActivityForResult(intent, requestCode);
    }

    WebView webView;
    TextView actionView;
    /**
     * Extra request headers for the page load. initViews fills them, so it must run before
     * initData.
     */
    HashMap<String, String> headers = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.zx_frag_request_remove_account;
    }

    @Override
    public void initViews(View rootView) {
        webView = rootView.findViewById(R.id.web_container);
        actionView = rootView.findViewById(R.id.action);
        WebSettings webSettings = webView.getSettings();
        Context context = rootView.getContext();
        String currentPackageName = context.getPackageName();
        int currentPackageCode = PackageUtil.getPackageVersionCode(context, currentPackageName);
        // Extends the default user agent with a fixed segment, the package name and the version
        // code, separated by slashes. For example, a version code of 120 ends the string with the
        // package name followed by /120.
        String newUA = webSettings.getUserAgentString() + "/FlymeOS/" + currentPackageName + "/" +
                currentPackageCode;
        webSettings.setUserAgentString(newUA);
        webSettings.setJavaScriptEnabled(true);
        // The same version code also goes in the vc header sent with the page load.
        headers.put("vc", String.valueOf(currentPackageCode));
    }

    @Override
    public void initData() {
        webView.loadUrl("https://res.reader.example/cbook_h5/account_logout.html", headers);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrepareDeleteAccountFragment.start(RequestRemoveAccountFragment.this, ResourceUtils.getString
                        (R.string.zx_remove_account_condition), 100);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other results, such as leaving the conditions screen without success, keep this page
        // open.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            getActivity().setResult(resultCode);
            getActivity().finish();
        }
    }
}
