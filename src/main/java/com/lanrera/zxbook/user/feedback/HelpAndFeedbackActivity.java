/*
 * Screen that shows the FAQ web page in a fragment and opens UserFeedbackActivity from its
 * feedback button. It also watches volume key releases. Five volume-down presses followed by five
 * volume-up presses, within ten seconds of the first, toggle the crash handler's OOM heap dump and
 * show a toast naming the new state. lastVolumeKeyTime and volumeKeyPattern carry that sequence
 * between key events.
 */
package com.lanrera.zxbook.user.feedback;

import com.lanrera.zxbook.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanrera.android.hybrid.app.BundleBuilder;
import com.lanrera.android.hybrid.app.V4WebSiteFragment;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.CrashHandler;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class HelpAndFeedbackActivity extends SwipeBackActivity {

    @BindView(R.id.ctv_help_and_feedback)
    CommonTitleView mCtvTitle;
    private Long userId;
    /**
     * Start of the current volume-key window in elapsedRealtime milliseconds; 0 means no window is
     * open.
     */
    private long lastVolumeKeyTime;
    // 记录有效时间内按下的音量键序列
    private List<Integer> volumeKeyPattern = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_help_and_feedback;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        mCtvTitle.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        // The FAQ URL comes from config and reaches the web fragment through a bundle; the
        // fragment is placed in fl_content.
        String url = Config.FAQ_URL_V6.getValue();
        Bundle bundle = new BundleBuilder().setUrl(url).create();
        Fragment fragment = V4WebSiteFragment.createMe(bundle);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fl_content, fragment)
                .show(fragment)
                .commit();
        addDisposable(io.reactivex.Single.just(true)
                .map(new Function<Boolean, Long>() {
                    @Override
                    public Long apply(Boolean ignored) throws Exception {
                        return UserManager.getInstance().getUserId();
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long userId) throws Exception {
                        HelpAndFeedbackActivity.this.userId = userId;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(tag, "initData exception : " + throwable);
                    }
                }));
    }

    @OnClick(R.id.tv_feedback)
    public void onViewClicked() {
        UserFeedbackActivity.start(this);
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, HelpAndFeedbackActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Records a page view each time the screen becomes visible, including returns from the
        // feedback form.
        StatTracker2.trackPage("faq");
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Both volume keys are added to the sequence, and other keys go straight to super. The
        // window is measured from its first press, not the latest one: a press more than 10000 ms
        // after that start opens a new window and drops the older presses.
        if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode || KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
            if (0 == lastVolumeKeyTime) { // 如果是首次进来,记录当前时间
                lastVolumeKeyTime = SystemClock.elapsedRealtime();
            } else if (SystemClock.elapsedRealtime() - lastVolumeKeyTime > 10000L) { //超过有效时间,重置时间并清空按键记录
                lastVolumeKeyTime = SystemClock.elapsedRealtime();
                volumeKeyPattern.clear();
            }
            volumeKeyPattern.add(keyCode);
            Logger.d(tag, "onKeyUp: mPattern = " + volumeKeyPattern);
            // On a match the window and sequence are reset before the toggle, so the next ten
            // presses start fresh. Each match flips the heap-dump setting.
            if (isSecretPattern()) {
                lastVolumeKeyTime = 0;
                volumeKeyPattern.clear();
                if(CrashHandler.isDumpHprofDataEnable()) {
                    CrashHandler.disableDumpHprofData();
                    ToastUtil.showShort("已关闭OOM内存分析");
                } else {
                    CrashHandler.enableDumpHprofData();
                    ToastUtil.showShort("已开启OOM内存分析");
                }
            }
        }
        // The key is still passed on, so normal volume handling is kept.
        return super.onKeyUp(keyCode, event);
    }

    //连续按下10次有效的键为5次减小音量键和5次增加音量键的组合
    private boolean isSecretPattern() {
        // Matches only when exactly ten presses are recorded, with positions 0 to 4 volume down
        // and 5 to 9 volume up. An eleventh press in the same window makes the size 11, so nothing
        // matches until the window expires and the list is cleared.
        int length = volumeKeyPattern.size();
        if (length == 10) {
            for (int i = 0; i < length; i++) {
                Integer keyCode = volumeKeyPattern.get(i);
                if (i < 5 && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
                    return false;
                } else if (i >= 5 && keyCode != KeyEvent.KEYCODE_VOLUME_UP){
                    return false;
                }
            }
            return true;
        }
        return false;
    }

}
