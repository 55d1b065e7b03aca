/*
 * Full-screen-width dialog for an available app upgrade. It first shows a prompt with the title,
 * scrolling feature text, a traffic warning off Wi-Fi, and an update button labeled with the file
 * size. For a forced upgrade the button turns the dialog into an in-place download with progress
 * and an install button. Otherwise it hands the download to UpdateManager and closes. Download
 * callbacks move their view changes to the main thread, and dismiss calls the stored dismiss
 * listener before closing.
 */
package com.lanrera.zxbook.user.update;

import com.lanrera.zxbook.R;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.update.IUpdate;
import com.lanrera.android.update.UpdateManager;
import com.lanrera.android.update.ZxDownloadListener;
import com.lanrera.android.update.ZxUpgradeInfo;
import com.lanrera.android.update.bugly.BuglyWrapper;
import com.lanrera.android.utils.NetworkUtils;
import com.lanrera.android.utils.ToastUtil;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateDialog extends Dialog {
    private TextView titleView;
    private TextView contentView;
    private View closeView;
    private TextView updateButton;
    private TextView trafficWarnView;
    View updateLayout;
    TextView installButton;
    View topView;
    TextView progressText;
    ProgressBar progressBar;
    View progressLayout;
    /**
     * Built in the constructor, but its callbacks use views that exist only after bindViews runs
     * in onCreate.
     */
    private ZxDownloadListener downloadListener;
    private IUpdate updater;
    private ZxUpgradeInfo upgradeInfo;
    private Activity activity;
    /**
     * Called by the overridden dismiss rather than registered with Dialog's own dismiss listener.
     */
    DialogInterface.OnDismissListener dismissListener;

    public UpdateDialog(Activity activity, IUpdate updater, ZxUpgradeInfo upgradeInfo) {
        super(activity, R.style.Zx_Theme_Dialog_Update);
        setOwnerActivity(activity);
        this.activity = activity;
        this.updater = updater;
        this.upgradeInfo = upgradeInfo;
        initDownloadListener();
    }

    private void initDownloadListener() {
        downloadListener = new ZxDownloadListener() {
            @Override
            public void onprogress(int progress) {
                // An empty Observable completes on subscribe, so subscribeOn the main thread runs
                // the view update there, whatever thread reports progress.
                Observable.empty().doOnComplete(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        progressText.setText(progress + "%");
                        progressBar.setProgress(progress);
                    }
                }).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe();
            }

            @Override
            public void onCompleted(ZxUpgradeInfo info, String filePath) {
                Observable.empty().doOnComplete(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        progressText.setText("100%");
                        progressBar.setProgress(100);
                        installButton.setEnabled(true);
                    }
                }).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe();
            }

            @Override
            public void onFail() {
                // The toast is called directly on the callback's thread, and only the state change
                // is posted.
                ToastUtil.showShort("下载失败");
                Observable.empty().doOnComplete(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        // A failure returns to the prompt, which re-enables the update button so
                        // the user can retry.
                        showUpdatePrompt();
                    }
                }).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe();
            }

            @Override
            public void onDownloadPause() {

            }

        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zx_update_dialog);

        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        Resources resources = getContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int width = dm.widthPixels;
        // The window is stretched to the full screen width in pixels.
        lp.width = width;
        w.setAttributes(lp);

        initView();
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        closeView = findViewById(R.id.iv_close);
        updateButton = findViewById(R.id.tv_update);
        trafficWarnView = findViewById(R.id.tv_traffic_warn);
        topView = findViewById(R.id.iv_top);
        updateLayout = findViewById(R.id.update_layout);
        progressLayout = findViewById(R.id.progress_layout);
        progressText = findViewById(R.id.progress_text);
        progressBar = findViewById(R.id.pb_progress);
        installButton = findViewById(R.id.btn_install);
    }

    /**
     * Prompt state: header and update row visible, close button visible unless the update is
     * type 2, progress hidden, update button
     * enabled again.
     */
    private void showUpdatePrompt() {
        topView.setVisibility(View.VISIBLE);
        updateLayout.setVisibility(View.VISIBLE);
        closeView.setVisibility(upgradeInfo.upgradeType == 2 ? View.GONE : View.VISIBLE);

        progressLayout.setVisibility(View.GONE);
        updateButton.setEnabled(true);

        // Rounds the byte size to the nearest megabyte by adding half a megabyte before dividing.
        // For example, 3,670,016 bytes gives (3,670,016 + 524,288) / 1,048,576 = 4, so the label
        // shows "4M", and any size under 512 KB shows "0M".
        long mb = (upgradeInfo.fileSize + 512 * 1024) / (1024 * 1024);
        String size = mb + "M";
        updateButton.setText(getContext().getResources().getString(R.string.zx_update_dialog_update,
                size));
    }

    /**
     * Close stays hidden while downloading, and only showUpdatePrompt brings it back, on failure.
     */
    private void showDownloadProgress() {
        topView.setVisibility(View.GONE);
        updateLayout.setVisibility(View.GONE);
        closeView.setVisibility(View.GONE);

        progressLayout.setVisibility(View.VISIBLE);
    }

    private void initView() {
        bindViews();

        showUpdatePrompt();

        // The warning shows only when the device is online but not on Wi-Fi, which is when the
        // download may use mobile data.
        boolean showTrafficWarn = NetworkUtils.isOnline(getContext()) && !NetworkUtils.isWifi(getContext());
        trafficWarnView.setVisibility(showTrafficWarn ? View.VISIBLE : View.GONE);
        // 标题
        titleView.setText(upgradeInfo.getTitle());
        // 更新内容
        setFeatureText(contentView, upgradeInfo.getNewFeature());
        // Lets long feature text scroll inside its fixed-height view.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());

        Logger.d("UpdateDialog", "initView: mUpgradeInfo.updateType = " + upgradeInfo.getUpdateType());
        //强制的情况下，不能取消按钮,不能手机返回键取消对话框
        if (upgradeInfo.upgradeType == 2){
            // Besides hiding close, type 2 blocks the back key and outside taps from cancelling
            // the dialog.
            setCancelable(false);
            closeView.setVisibility(View.GONE);
        }

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels any running download before dismiss, so closing does not leave a
                // download going.
                BuglyWrapper.cancelDownload();
                UpdateDialog.this.dismiss();
                UpdateManager.getInstance().onEvent("click_update_close", null, null);
            }
        });
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline the click stops here, so no download starts and no click event is
                // reported.
                if (!NetworkUtils.isOnline(getContext())) {
                    ToastUtil.showShort(R.string.zx_please_check_network);
                    return;
                }

                if (upgradeInfo.isForce()) {
                    // Install stays disabled until onCompleted, and the update button is disabled
                    // so it cannot start a second download until onFail re-enables it.
                    installButton.setEnabled(false);
                    updateButton.setEnabled(false);
                    showDownloadProgress();

                    //强制更新，在对话框内下载
                    updater.download(downloadListener);
                } else {
                    //推荐更新
                    UpdateManager.getInstance().downloadRecommend(upgradeInfo);
                    UpdateDialog.this.dismiss();
                }

                // The click event is reported for both the forced and the recommended path, tagged
                // with the upgrade type.
                HashMap<String, String> values = new HashMap<>();
                values.put("type", String.valueOf(upgradeInfo.upgradeType));
                UpdateManager.getInstance().onEvent("click_update_now", null, values);
            }
        });
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updater.install();
            }
        });
    }

    /**
     * Doubles each newline into "\n \n" and shrinks every inserted space line to 8dp, giving short
     * gaps between paragraphs. For example, "A\nB" becomes "A\n \nB", the match spans indices 1 to
     * 4, and the span covers 2 to 4. Null content leaves the spannable null, so the view is
     * cleared.
     */
    private void setFeatureText(TextView contentView, String content) {
        SpannableString spannableString = null;
        if (content != null) {
            content = content.replaceAll("\n", "\n \n");
            spannableString = new SpannableString(content);
            Pattern pattern = Pattern.compile("\n \n");
            Matcher matcher = pattern.matcher(content);
            while (matcher.find()) {
                spannableString.setSpan(new AbsoluteSizeSpan(8, true), matcher.start() + 1, matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        contentView.setText(spannableString);
    }

    public void showWithDismissListener(DialogInterface.OnDismissListener dismissListener) {
        // The listener is set after show, so only a later dismiss triggers it.
        super.show();
        setDismissListener(dismissListener);
    }

    @Override
    public void dismiss() {
        // The listener runs before the dialog closes, and it runs on every dismiss call: close,
        // recommended download, or any external dismiss.
        if (dismissListener != null) {
            dismissListener.onDismiss(this);
        }
        super.dismiss();
    }

    public void setDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
