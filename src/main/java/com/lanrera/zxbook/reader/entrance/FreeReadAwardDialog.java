/*
 * Shows a dialog with the reader's progress toward today's free-reading award tier, and lets them
 * claim the tier once enough time has been read. onCreate takes the current tier from the
 * ReadAwardBean, which gives either points or money in hundredths. It compares the tier's
 * threshold with the read time passed in and picks a completed, claimable or keep-reading message.
 * The confirm button calls the listener from setConfirmListener only in the claimable case, then
 * logs the click and dismisses. show() sets the window width and logs an exposure each time.
 */
package com.lanrera.zxbook.reader.entrance;

import com.lanrera.zxbook.R;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lanrera.android.utils.AppUtils;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.utils.ScreenUtil;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class FreeReadAwardDialog extends Dialog {

    private Activity activity;
    private ReadAwardBean award;
    /**
     * Set only in onCreate when the tier threshold is strictly below the read time. It decides the
     * button label and whether confirmListener is called.
     */
    private boolean rewardReady;
    private long readMillis;
    private View.OnClickListener confirmListener;
    private long readMinutes;

    public FreeReadAwardDialog(@NonNull Activity activity, ReadAwardBean award, long readMillis) {
        super(activity, R.style.Zx_CommonDialogTheme);
        this.activity = activity;
        this.award = award;
        this.readMillis = readMillis;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zx_dialog_free_read_award);
        Button confirmButton = findViewById(R.id.btn_confirm);
        TextView title = findViewById(R.id.tv_title);
        TextView msg = findViewById(R.id.tv_msg);
        title.setText(award.taskName);
        String score, unit;
        unit = score = "";
        int nextAwardMinutes = award.getNextAwardMinutes();
        long nextAwardMillis = TimeUnit.MINUTES.toMillis(nextAwardMinutes);
        readMinutes = TimeUnit.MILLISECONDS.toMinutes(this.readMillis);
        if (nextAwardMinutes != ReadAwardBean.NONE_AWARD) {
            // getNextAwardMinutes returns a value other than NONE_AWARD only when todayExecTimes
            // is below the tier count, so this index is in range.
            ReadAwardBean.ReadScoreExt ext = award.taskTodayInfo.readScoreExts[award.taskTodayInfo.todayExecTimes];
            if (ext.score > 0) {
                score = String.valueOf(ext.score);
                unit = "积分";
            } else if (ext.money > 0) {
                // Money is in hundredths: 150 becomes 1.5 and is shown as "1.5", while 100 is
                // shown as "1" because "#.##" drops trailing zeros.
                float money = ext.money * 1.0f / 100;
                score = new DecimalFormat("#.##").format(money);
                unit = "元红包";
            } else {
                score = "0";
            }
        } else score = "0";
        String text;
        if (nextAwardMinutes == ReadAwardBean.NONE_AWARD) {
            msg.setTextColor(AppUtils.getColor(R.color.zx_color_black_40));
            text = AppUtils.getContext().getString(R.string.zx_reader_free_read_award_complete, unit);
        } else if (nextAwardMillis < this.readMillis) {
            rewardReady = true;
            text = AppUtils.getContext().getString(R.string.zx_reader_free_read_award_success, readMinutes, score, unit);
        } else {
            // toMinutes truncates: with a 30-minute tier and 1,250,000 ms read, readMinutes is 20
            // and waitMinutes is 10.
            long waitMinutes = nextAwardMinutes - readMinutes;
            text = AppUtils.getContext().getString(R.string.zx_reader_free_read_award_fail, readMinutes, waitMinutes, score, unit);
        }
        confirmButton.setText(rewardReady ? "领取" : "确定");
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rewardReady && confirmListener != null) {
                    confirmListener.onClick(v);
                }
                HashMap<String, String> map = new HashMap<>();
                // The tracked type is the button label, so claim clicks and plain confirm clicks
                // are told apart.
                map.put("type", confirmButton.getText().toString());
                StatTracker2.trackEvent("click_free_read_award_dialog_button", "reader", map);
                dismiss();
            }
        });
        msg.setText(text);
    }

    /**
     * The listener is read when the button is clicked, so it may be set before or after the dialog
     * is shown.
     */
    public void setConfirmListener(View.OnClickListener listener) {
        confirmListener = listener;
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Runs on every show, replacing the window width with ScreenUtil's dialog width for the
        // owning activity.
        attributes.width = ScreenUtil.getDialogWidth(activity);
        window.setAttributes(attributes);
        StatTracker2.trackEvent("free_read_award_dialog_exposed", "reader", null);
    }
}
