/*
 * Hosts a web page in a WebView inside a hybrid activity, and registers a bridge object so page
 * scripts can drive native UI: page navigation, dialogs, toasts, loading dialogs, SMS code
 * capture, network checks and the keyboard. onCreate reads the url, data and display JSON from the
 * fragment arguments. onCreateView builds the HybridView once, registers the bridge under
 * "androidJs" and loads the page. After each requested load finishes, the WebViewClient pushes the
 * start data into the page through the initParams script. Results from child pages come back
 * through onActivityResult or the parent activity and go to the script saved by the latest
 * startPage or startAimPage call, while back and home presses run scripts the page has registered.
 */
package com.meizu.open.pay.hybrid.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.meizu.open.pay.base.AutoInputVcode;
import com.meizu.open.pay.base.BaseFragment;
import com.meizu.open.pay.base.VCodeConfig;
import com.meizu.open.pay.hybrid.JsCmd;
import com.meizu.open.pay.hybrid.PayHybridManager;
import com.meizu.open.pay.hybrid.method.BaseNativeInterface;
import com.meizu.open.pay.sdk.charge.ChargeLoger;
import com.meizu.open.pay.sdk.util.InputMethodHelper;
import com.meizu.open.pay.sdk.util.NetworkUtil;
import com.meizu.open.pay.sdk.util.UrlUtil;
import com.meizu.open.pay.sdk.util.WidgetHelper;
import com.meizu.pay_hybrid.R;

import flyme.support.v7.app.ActionBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BackPressedListener so the parent activity can offer back and home presses to the
 * page first; both handlers return false when the page registered no script.
 */
public class HybridBaseFragment extends BaseFragment implements HybridContainerActivity.BackPressedListener {


    private static final String LOG_TAG = HybridBaseFragment.class.getSimpleName();

    /**
     * Cast from getActivity in onCreate and set to null in onDestroy, which is why most bridge
     * handlers check it before use.
     */
    protected HybridBaseActivity mParent;

    protected HybridView mHybridView;

    /**
     * Absolute page address: a value that is not a url is prefixed with the manager's base url in
     * loadArguments.
     */
    private String mPageUrl;
    /**
     * Raw string handed to the page as the initParams argument after the first finished load.
     */
    private String mData;

    /**
     * -1 is the "no color given" marker, so updateActionBar leaves the bar background alone.
     */
    private int mBarColor;
    private String mTitle;
    /**
     * Built lazily from mBarColor on the first updateActionBar and reused on later resumes.
     */
    private Drawable mBarDrawable;

    /**
     * Passed to WebView.setLayerType in setupWebView; defaults to LAYER_TYPE_HARDWARE when the
     * argument is absent.
     */
    private int mLayerType;

    /**
     * Set only after loadUrl is actually issued and cleared on a load error, so onPageFinished
     * sends initParams only for loads that did not fail.
     */
    private boolean mLoadRequested;

    protected BaseNativeInterface mNativeInterface;

    //whether the initParams arguments have already been set
    private boolean mInitParamsSent;
    /**
     * Its arguments are filled from mData once, guarded by mInitParamsSent; later finished loads
     * execute the same command again with the same arguments.
     */
    private JsCmd mInitParamsJs = JsCmd.from("android").setMethod("initParams");
    //called when the page be on show.
    private JsCmd mOnPageShowJs = JsCmd.from("android").setMethod("onPageShow");

    /**
     * Callback for the child page result; each startPage or startAimPage call overwrites it, so
     * only the latest request's script receives onResult.
     */
    private JsCmd mResultJs;

    //called when the back pressed key pressed or action bar back pressed.
    protected JsCmd mBackPressJs;
    /**
     * Set by the page through handleHomePressed; like mBackPressJs it stays set once registered
     * and runs on every press.
     */
    protected JsCmd mHomePressJs;
    /**
     * Created anew on each addVCodeListener call; it reports codes to mUiHandler with message code
     * 1, which handleMessage consumes.
     */
    private AutoInputVcode mAutoInputVcode;

    /**
     * Read from the "package_name" argument and forwarded to every child page so it keeps the same
     * value.
     */
    protected String mPkgName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initMessageDialog();
        // Must be assigned before loadArguments, which may call mParent.finish and passes mParent
        // to PayHybridManager.getInstance.
        mParent = ((HybridBaseActivity) getActivity());
        //add back pressed listener.
        mParent.addBackPressedListener(this);
        // Reset so a newly created fragment sends initParams to its page again.
        mInitParamsSent = false;
        loadArguments();
    }

    private void loadArguments() {
        Bundle arguments = getArguments();
        // Sentinel set first so that missing arguments or an unparsable display string leave the
        // bar untouched.
        mBarColor = -1;
        if (arguments !=null) {
            mPkgName = arguments.getString("package_name");
            mLayerType = arguments.getInt("webViewLayerType", View.LAYER_TYPE_HARDWARE);
            String pageUrlStr = arguments.getString("url");

            // An empty url finishes the host activity, but the rest of the arguments are still
            // read.
            if (TextUtils.isEmpty(pageUrlStr)) {
                ChargeLoger.e("init page url can't be null");
                mParent.finish();
            } else {
                mPageUrl = pageUrlStr;
                // A relative path such as "pay/index.html" becomes the manager's base url followed
                // by that path.
                if (!UrlUtil.isUrl(mPageUrl)) {
                    mPageUrl = PayHybridManager.getInstance(mParent).getBaseUrl() + pageUrlStr;
                }
            }

            mData = arguments.getString("data");
            // The "" default makes the JSONObject constructor throw JSONException, which is
            // caught, so a missing display keeps the color and title unset.
            String displayStr = arguments.getString("display", "");
            try {
                JSONObject display = new JSONObject(displayStr);
                // Keys are read in order inside one try: a non-numeric bar_color makes getInt
                // throw, so the title below is then skipped as well.
                if (display.has("bar_color")) {
                    mBarColor = display.getInt("bar_color");
                }

                if (display.has("title")) {
                    mTitle = display.getString("title");
                }
             }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The bridge must exist before setupWebView registers it on the WebView.
        if (mNativeInterface ==null)
            initNativeInterface();
        // The view is built and the page loaded only once; when the view is recreated, for example
        // after returning from the back stack, the existing HybridView and its loaded page are
        // reused.
        if (mHybridView == null) {
            mHybridView = new HybridView(mContext);
            mHybridView.setNoNetworkClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Retry the load when the network is back; otherwise open system settings,
                    // which needs FLAG_ACTIVITY_NEW_TASK because the fragment context is used.
                    if (NetworkUtil.isNetworkAvailable(mContext)) {
                        loadPageUrl();
                    } else {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            });
            mHybridView.setNetworkErrorClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the shown error content before reloading the same mPageUrl.
                    if (getWebView()!=null) {
                        getWebView().clearView();
                        loadPageUrl();
                    }
                }
            });
            setupWebView();
            loadPageUrl();
        }
        // Runs on every onCreateView, so a reused page is told it is visible again; on first
        // creation it runs right after loadUrl was issued.
        mOnPageShowJs.execute(getWebView());
        return mHybridView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bar color and title are reapplied on every resume, not just once after creation.
        updateActionBar();
    }

    private void updateActionBar() {
        //update the bar with setting .
        ActionBar bar = mParent.getSupportActionBar();

        if (bar != null && mBarColor !=-1) {
            if (mBarDrawable ==null) {
                mBarDrawable = new ColorDrawable(mBarColor);
            }

            bar.setBackgroundDrawable(mBarDrawable);

            // View elevation exists only from API 21, hence the version check before removing the
            // bar shadow.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
                bar.setElevation(0);

        }

        //set title
        if (!TextUtils.isEmpty(mTitle)) {

            mParent.setTitle(mTitle);
        }
    }

    @Override
    public void onDestroy() {
        // Teardown order: stop SMS observation, reset the bridge, unregister from back presses,
        // drop the parent, then destroy the WebView.
        if (mAutoInputVcode!=null) {
            mAutoInputVcode.endObserverSms();
        }
        if (mNativeInterface!=null) {
            mNativeInterface.reset();
        }
        if (mParent !=null) {
            mParent.removeBackPressedListener(this);
        }
        // With the parent null, late bridge callbacks fall through their null checks instead of
        // touching the activity.
        mParent = null;
        releaseWebView();
        super.onDestroy();
    }

    private void releaseWebView() {
        if (getWebView()!=null) {
            // Uses the same "androidJs" name that setupWebView registered, before the view is
            // destroyed.
            getWebView().removeJavascriptInterface("androidJs");
            mHybridView.destroy();
            mHybridView = null;
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            // Code 1 matches the message code given to AutoInputVcode in addVCodeListener.
            case 1: // verification code read from sms
                String vcode = msg.obj.toString();
                if (!TextUtils.isEmpty(vcode) && getWebView()!=null)
                    mNativeInterface.handleVCodeInput(getWebView(), vcode);
                break;
        }
    }


    /**
     * Connects each bridge handler to this fragment once; subclasses supply their own bridge
     * through getNativeInterface.
     */
    protected void initNativeInterface() {
        if (mNativeInterface ==null) {
            Log.v(LOG_TAG, "initNativeInterface");
            mNativeInterface = getNativeInterface();
            mNativeInterface.setIntentHandler(new BaseNativeInterface.IntentHandler() {
                @Override
                public void startActivityWithAction(String url) {
                    try {
                        // Opens the url with any matching app; failures such as no matching
                        // activity are caught and only printed.
                        mParent.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            mNativeInterface.setPageHandler(new BaseNativeInterface.PageHandler() {
                @Override
                public void startAimPage(String url, int type, String data, JSONObject display, JsCmd jsCmd) {
                    HybridBaseFragment.this.startAimPage(url, type, data, display, jsCmd);
                }

                @Override
                public void finishPage(String passageWay, String resultData) {
                    HybridBaseFragment.this.finishPage(passageWay, resultData);
                }

                @Override
                public void finishModule(boolean needCallBackProjectParent, String moduleCloseJsonData) {
                    if (mParent !=null) {
                        mParent.finishModule(needCallBackProjectParent, moduleCloseJsonData);
                    }
                }

                @Override
                public void handleBackPressed(String scriptName) {
                    // A non-empty script name is saved and run on later back presses; an empty
                    // name instead steps the WebView back in its history at once, if it can.
                    if (!TextUtils.isEmpty(scriptName)) {
                        mBackPressJs = JsCmd.from("").setMethod(scriptName);
                    } else if (getWebView() !=null && getWebView().canGoBack()){
                        getWebView().goBack();
                    }
                }

                @Override
                public void handleHomePressed(String scriptName) {
                    // An empty script name leaves any earlier home script in place.
                    if (!TextUtils.isEmpty(scriptName)) {
                        mHomePressJs = JsCmd.from("").setMethod(scriptName);
                    }
                }

                @Override
                public void showPayInfo() {
                    ChargeLoger.trace("showPayInfo");
                    HybridBaseFragment.this.showPayInfo();
                }

            });

            mNativeInterface.setSystemBarHandler(new BaseNativeInterface.SystemBarHandler() {
                @Override
                public void handleMarginCallback(JsCmd jsCmd) {
                    //no operate
                }

                @Override
                public void setTitle(String title) {
                    if (mParent !=null) {
                        mParent.setTitle(title);
                    }
                }
            });

            mNativeInterface.setToastHandler(new BaseNativeInterface.ToastHandler() {
                @Override
                public void toast(String text) {
                    // All three handlers show the same long toast; none tells errors or alerts
                    // apart visually.
                    Toast.makeText(mParent, text, Toast.LENGTH_LONG).show();
                }

                @Override
                public void toastError(String text) {
                    Toast.makeText(mParent, text, Toast.LENGTH_LONG).show();
                }

                @Override
                public void alert(String alertText) {
                    Toast.makeText(mParent, alertText, Toast.LENGTH_LONG).show();
                }
            });
            mNativeInterface.setDialogHandler(new BaseNativeInterface.DialogHandler() {

                @Override
                public void showMessage(String message) {
                    // The shared dialog is reset before reuse, and the shown instance is kept in
                    // mDialog.
                    if (mMessageDialog !=null) {
                        mMessageDialog.reset();
                        mDialog = mMessageDialog.setMessage(message).show();
                    }
                }

                @Override
                public void showDialog(String title, String message, String okButtonText, String cancelText, final JsCmd okCmd, final JsCmd cancelCmd, final JsCmd dismissCmd) {
                    if (mMessageDialog !=null) {
                        mMessageDialog.reset();
                        // Button commands are posted to mUiHandler instead of running inside the
                        // click callback, and the WebView is checked when the post runs, since the
                        // fragment may have been destroyed in between.
                        mMessageDialog.setTitle(title).setMessage(message).setOkButton(okButtonText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //execute the okCmd
                                mUiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getWebView()!=null)
                                            okCmd.execute(getWebView());
                                    }
                                });
                            }
                        });
                        // A cancel button is added only when text is given; its command is
                        // optional.
                        if (!TextUtils.isEmpty(cancelText)) {
                            mMessageDialog.setCancelButton(cancelText, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //execute the cancelCmd
                                    if (cancelCmd!=null) {
                                        mUiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (getWebView() !=null)
                                                    cancelCmd.execute(getWebView());
                                            }
                                        });
                                    }
                                }
                            });
                        }

                        // The dismiss command, when given, runs on any dismissal, including after
                        // an OK or cancel click.
                        if (dismissCmd !=null) {
                            mMessageDialog.setDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    //execute dismiss cmd
                                    mUiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getWebView() !=null)
                                                dismissCmd.execute(getWebView());
                                        }
                                    });
                                }
                            });
                        }
                        //show the dialog
                        mDialog = mMessageDialog.show();
                    }
                }
            });
            mNativeInterface.setLoadingHandler(new BaseNativeInterface.LoadingHandler() {
                @Override
                public void startLoading(String msg) {
                    if (mParent !=null) {
                        mParent.setWaitProgressDialogMsg(msg);
                        mParent.setWaitProgressDialogCancelable(false);
                        mParent.showWaitProgressDialog();
                    }
                }

                @Override
                public void startLoadingWithCallback(String text, final JsCmd cmd) {
                    if (mParent !=null) {

                        mParent.setWaitProgressDialogMsg(text);
                        mParent.setWaitProgressDialogCancelable(true);
                        mParent.setWaitProgressDialogCallback(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (getWebView() !=null)
                                    cmd.execute(getWebView());
                            }
                        });
                        mParent.showWaitProgressDialog();
                    }
                }

                @Override
                public void stopLoading() {
                    if (mParent !=null) {
                        // Clears the cancel callback before dismissing so a later loading dialog
                        // does not run an old command.
                        mParent.setWaitProgressDialogCallback(null);
                        mParent.dismissWaitProgressDialog();
                    }
                }

                @Override
                public void setLoadingMessage(String message) {
                    if (mParent !=null) {
                        // Only updates the message of an open dialog; it never opens one.
                        if (mParent.isWaitProgressDialogShowing()) { //when show, update msg.
                            mParent.setWaitProgressDialogMsg(message);
                        }
                    }
                }
            });

            mNativeInterface.setVCodeHandler(new BaseNativeInterface.VCodeHandler() {
                @Override
                public void addVCodeListener(VCodeConfig config) {
                    // Message code 1 routes captured codes to handleMessage, which hands them to
                    // the bridge.
                    mAutoInputVcode = new AutoInputVcode(mContext, mUiHandler, 1);
                    mAutoInputVcode.startObserverSms(config);
                }

                @Override
                public void removeVCodeListener() {
                    mAutoInputVcode.endObserverSms();
                }
            });

            mNativeInterface.setNetworkHandler(new BaseNativeInterface.NetworkHandler() {
                @Override
                public void isNetworkAvailable(JsCmd cmd) {
                    if (getWebView() !=null) {
                        boolean isAvailable = NetworkUtil.isNetworkAvailable(mContext);
                        // The availability is sent back to the page as the string "true" or
                        // "false", replacing the command's previous arguments.
                        cmd.resetArgs().setStringArg(String.valueOf(isAvailable)).execute(getWebView());
                    }
                }

                @Override
                public void showNoNetworkDialog() {
                    if (mMessageDialog !=null){
                        mMessageDialog.reset();
                        // OK opens system settings; the cancel listener is empty, so cancel just
                        // closes the dialog.
                        mMessageDialog.setMessage(mParent.getString(R.string.no_network_to_setting)).setOkButton(mParent.getString(R.string.setting_network), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                mParent.startActivity(intent);
                            }
                        }).setCancelButton(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        mDialog = mMessageDialog.show();
                    }
                }

                @Override
                public void settingNetwork() {
                    if (mParent !=null) {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        mParent.startActivity(intent);
                    }
                }
            });

            mNativeInterface.setImHandler(new BaseNativeInterface.ImHandler() {
                @Override
                public void showInputMethod() {
                    if (mParent != null && getWebView() != null) {
                        InputMethodHelper.showInputMethod(mParent,getWebView());
                    }
                }

                @Override
                public void closeInputMethod() {
                    if (mParent !=null && getWebView() !=null) {
                        InputMethodHelper.closeInputMethodForce(mParent, getWebView());
                    }
                }
            });
        }
    }

    /**
     * Hook for subclasses to supply their own bridge; the base returns a plain
     * BaseNativeInterface.
     */
    protected BaseNativeInterface getNativeInterface() {
        return new BaseNativeInterface();
    }

    private void setupWebView() {
        if (getWebView()!=null) {
            // The "androidJs" name must match the one removed in releaseWebView.
            getWebView().addJavascriptInterface(mNativeInterface.getJsToAndroidBridge(), "androidJs");
            getWebView().setLayerType(mLayerType, null);
            getWebView().setVerticalScrollBarEnabled(true);
            getWebView().setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    if (UrlUtil.isUrl(url)) { //when page start load real http-url, the loading animation can be showed.
                        if (mHybridView!=null) mHybridView.startLoading();
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (mLoadRequested) {
                        if (UrlUtil.isUrl(url)) { //when page over load real http-url
                            //when page start load real url, then it should be finished ,and the data loading is over.
                            if (mHybridView!=null) mHybridView.stopLoading();

                        }
                        // The arguments are set from mData only on the first finished load; later
                        // loads, such as a retry from the error page, resend those same arguments.
                        if (!mInitParamsSent) {
                            // it should be sent, the param data should return to page.
                            mInitParamsJs.resetArgs().setArg(mData);
                            mInitParamsSent = true;
                        }

                        if (getWebView()!=null)
                            mInitParamsJs.execute(getWebView());
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    //clear loadRequested tag.
                    mLoadRequested = false;
                    //when page load error, it should be showed with default html page .
                    if (getWebView() !=null){  //call stopLoading to stop the current page load.
                        getWebView().stopLoading();
                        if (!NetworkUtil.isNetworkAvailable(mParent)) {
                            //if the network is not avaiable, then show no network page.
                            mHybridView.showNoNetwork();
                        }else {
                            //else page is error.
                            mHybridView.showNetworkError();
                        }
                    }

                }


            });

            // long clicks are consumed by the listener below, except on "input" elements
            getWebView().setLongClickable(true);
            // disable feedback of longclick
            getWebView().setHapticFeedbackEnabled(false);
            // add long click listener , for some "input" element have long click
            getWebView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Long presses on text fields return false so their default handling
                    // (selection, paste) still works; every other long press is consumed and shows
                    // nothing.
                    int type = getWebView().getHitTestResult().getType();
                    if (type == WebView.HitTestResult.EDIT_TEXT_TYPE) {
                        return false;
                    }

                    return true;
                }

            });
        }
    }

    /**
     * Returns null once releaseWebView has run, which is why callers check it before each use.
     */
    protected WebView getWebView() {
        return mHybridView == null ? null : mHybridView.getWebView();
    }

    private void loadPageUrl() {
        if (getWebView()!=null) {
            // Only network addresses get the network check and loading spinner; other addresses
            // load directly.
            if (UrlUtil.isUrl(mPageUrl)) {
                if (!NetworkUtil.isNetworkAvailable(mParent)) {
                    mHybridView.showNoNetwork();
                    return;
                }

                mHybridView.startLoading();
            }
            getWebView().loadUrl(mPageUrl);
            // Set only when loadUrl was really issued; the no-network return above leaves it
            // unchanged.
            mLoadRequested = true;
        }
    }

    /**
     * Sends the child page result to mResultJs: empty or null data goes as the string "",
     * otherwise the JSON text is passed through setArg.
     */
    protected void onResult(String jsonData) {
        if (mResultJs !=null && getWebView()!=null) {
            try {
                if (TextUtils.isEmpty(jsonData))
                    mResultJs.resetArgs().setStringArg("").execute(getWebView());
                else
                    mResultJs.resetArgs().setArg(jsonData).execute(getWebView());
            }catch (IllegalArgumentException e) {
                // An IllegalArgumentException from building or running the command is logged
                // instead of thrown.
                Log.e(LOG_TAG,"page callback invoke error!!!  causes:"+e.getMessage());
            }
        }
    }

    /**
     * Wraps data as {"data": {...}}; for example "{\"a\":1}" becomes {"data":{"a":1}}, while text
     * that is not a JSON object is logged and "{}" is sent.
     */
    public void startPage(String url, int startActivityType, String data, JsCmd resultJsCmd) {
        this.mResultJs = resultJsCmd;
        JSONObject sendParameterData = new JSONObject();
        try {
            sendParameterData.put("data", new JSONObject(data));
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "startPage data cant parse to json Object!!!" + data);
        }
        // Type 0 opens the page inside the parent with request code 20; any other type starts a
        // new activity with request code 10, handled in onActivityResult.
        if (startActivityType == 0) { //start with module.
            mParent.startPageForResult(20, this, url, sendParameterData.toString());
        } else {
            startActivityForResult(HybridBaseActivity.generateHybridIntent(mParent,url,sendParameterData.toString(),null,mPkgName),10);
        }
    }

    /**
     * Works like startPage but also forwards the display JSON and does nothing when the parent is
     * gone.
     */
    public void startAimPage(final String url, final int startActivityType, final String data, final JSONObject display, final JsCmd resultJsCmd) {
        if (mParent !=null) {
                    HybridBaseFragment.this.mResultJs = resultJsCmd;
                    JSONObject sendParameterData = new JSONObject();
                    try {
                        sendParameterData.put("data", new JSONObject(data));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e(LOG_TAG, "startPage data cant parse to json Object!!!" + data);
                    }
                    if (startActivityType == 0) { //start with module.
                        // The in-parent path builds full fragment arguments via getArgs so the new
                        // page's loadArguments can read them.
                        mParent.startAimPageForResult(20, HybridBaseFragment.this, url, getArgs(url,sendParameterData.toString(),display,mPkgName));
                    } else {
                        startActivityForResult(HybridBaseActivity.generateHybridIntent(mParent,url,sendParameterData.toString(),display,mPkgName),10);
                    }
        }
    }

    public void finishPage(String passageWays, String resultData) {
        if (mParent !=null) {
            mParent.finishPage(this, passageWays,resultData);
        }
    }


    /**
     * Only activities implementing IShowableActivity can show pay info; otherwise the call is
     * ignored.
     */
    public void showPayInfo() {
        if (mParent !=null && (mParent instanceof IShowableActivity)) {
            ((IShowableActivity)mParent).show();
        }
    }

    /**
     * Keys match those read in loadArguments; a null display is left out, which loadArguments
     * treats as no color or title.
     */
    public static Bundle getArgs(String pageUrl, String data, JSONObject display, String pkgName) {
        Bundle args = new Bundle();
        args.putString("url", pageUrl);
        args.putString("data",data);
        if (display !=null) {
            args.putString("display", display.toString());
        }
        args.putString("package_name", pkgName);
        return args;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 10 (new activity) is handled here; code 20 results come back through
        // the parent activity.
        if (requestCode==10) {
            if (resultCode == Activity.RESULT_OK) {
                String resultData = data.getStringExtra("data");
                onResult(resultData);
            } else if (resultCode == 11) {
                ChargeLoger.e("handle finish end all!");
                mParent.finishEndAll();
            }else {
                // Any other result, including a cancel, still invokes the page callback with an
                // empty string.
                onResult("");
            }
        }
    }


    @Override
    public boolean handleBackPressed() {
        // The keyboard is closed first on every back press, whether or not the page consumes it.
        boolean backHandled = false;
        //when back pressed ,we should consider whether the input method is opened ? if it's opened, we must close it.
        //avoid pressing the backKey,and muted the input method yet.
        if (getWebView()!=null)
            WidgetHelper.closeInputMethod(mParent, getWebView());

        if (getWebView() !=null && mBackPressJs!=null) {
            mBackPressJs.execute(getWebView());
            backHandled = true;
        }
        return backHandled;
    }

    @Override
    public boolean handleHomePressed() {
        // Unlike back, home does not close the keyboard; it reports handled only when a registered
        // script ran.
        boolean homePressHandled = false;
        if (getWebView() != null && mHomePressJs!=null) {
            mHomePressJs.execute(getWebView());
            homePressHandled = true;
        }
        return homePressHandled;
    }
}
