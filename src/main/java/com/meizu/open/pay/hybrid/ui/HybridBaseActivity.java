/*
 * Hosts the pay web pages as fragments, starting with a PayFragment built from the extras of the
 * launching intent. Every page bundle gets a webViewLayerType entry, hardware by default, which
 * subclasses can change through the two layer-type hooks. The activity refuses to restore from
 * saved state and returns a data string to its caller through setResult.
 */
package com.meizu.open.pay.hybrid.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.meizu.open.pay.sdk.charge.ChargeLoger;

import org.json.JSONObject;

public class HybridBaseActivity extends HybridContainerActivity {

    public static final int ACTIVITY_RESULT_CODE_END = 11;

    protected String mPkgName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance is finished at once, so fragment setup never runs on recreated
        // state.
        if (savedInstanceState != null) {
            Log.e("HybridBaseActivity", "cant restore pay activity from history!");
            finish();
            return;
        } else {
            initPkgName();
            initHybridFragment();
        }
    }

    @Override
    protected void initWaitProgressDialog() {
        // The user cannot dismiss the wait dialog.
        setWaitProgressDialogCancelable(false);
    }

    private void initPkgName() {
        mPkgName = getIntent().getStringExtra("package_name");
    }

    protected void initHybridFragment() {
        initFromIntent();
    }

    @Override
    protected HybridBaseFragment getFragment(){
        return new PayFragment();
    }

    @Override
    protected int getFitActionBarFlag() {
        return 2;
    }

    protected void initFromIntent() {
        final Bundle extras = getIntent().getExtras();
        // With no extras, no fragment is created; url can still be null if the extras have no url
        // key.
        final String url = extras != null ? extras.getString("url") : null;
        if (extras != null) {
            // The extras are copied into a new bundle, so the intent's own extras never get the
            // layer type entry.
            Bundle bundle = new Bundle();
            bundle.putAll(extras);
            bundle.putInt("webViewLayerType", getInitPageLayerType());
            initFragment(url, bundle, false);
        }
    }

    /**
     * Layer type for the first page; getStartPageLayerType covers pages opened later.
     */
    protected int getInitPageLayerType() {
        return View.LAYER_TYPE_HARDWARE;
    }

    protected int getStartPageLayerType() {
        return View.LAYER_TYPE_HARDWARE;
    }

    public void startPage(Fragment fragment, String tag, String data) {
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        bundle.putInt("webViewLayerType", getStartPageLayerType());
        startFragment(fragment, tag, bundle);
    }

    public void startPageForResult(int requestCode, Fragment fragment, String tag, String data) {
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        bundle.putInt("webViewLayerType", getStartPageLayerType());
        startFragmentForResult(fragment, tag, requestCode, bundle);
    }

    public void startAimPageForResult(int requestCode, Fragment fragment, String tag, Bundle bundle) {
        // The caller's bundle is copied before the layer type is added, so that bundle is left
        // unchanged.
        Bundle newBundle = new Bundle();
        newBundle.putAll(bundle);
        newBundle.putInt("webViewLayerType", getStartPageLayerType());
        startFragmentForResult(fragment, tag, requestCode, newBundle);
    }


    public void finishPage(Fragment fragment, String tag, String data) {
        finishTo(fragment, tag, data);
    }

    public void finishModule(boolean success, String data) {
        Intent intent = new Intent();
        intent.putExtra("data", data);
        // The data string is returned in both the OK and the CANCELED case.
        setResult(success ? RESULT_OK : RESULT_CANCELED, intent);
        finish();
    }

    /**
     * 生成hybrid需要的参数bundle
     */
    public static Bundle getArgs(String url, String pkgName, JSONObject fullPageConfig, String title) {
        return HybridBaseFragment.getArgs(url, pkgName, fullPageConfig, title);
    }


    public static Intent generateHybridIntent(Context context, String url, String pkgName, JSONObject fullPageConfig, String title) {
        // Always targets this base class, not a subclass.
        Intent intent = new Intent(context, HybridBaseActivity.class);
        intent.putExtras(getArgs(url, pkgName, fullPageConfig, title));
        return intent;
    }

    public void finishEndAll() {
        ChargeLoger.e("request finish end all!");
        // Result code 11 differs from RESULT_OK and RESULT_CANCELED, so the caller can tell this
        // exit apart from the others; no data intent is attached.
        setResult(ACTIVITY_RESULT_CODE_END);
        finish();
    }
}
