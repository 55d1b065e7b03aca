package com.lanrera.zxbook.main.exit;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanrera.zxbook.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The exit flow of the main screen. While the welfare page reports points that can still be
 * received today and the gift is not received, leaving asks first and offers the welfare tab;
 * otherwise a second back press within two seconds closes the screen.
 */
public class ExitManager {
    static final long EXIT_INTERVAL = 2000L;
    private static final ExitManager INSTANCE = new ExitManager();
    private final List<ExitListener> listeners = new ArrayList<>();
    private String receivedScore;
    private boolean giftReceived;
    private long lastBackTime;

    public static ExitManager getInstance() {
        return INSTANCE;
    }

    public void addListener(ExitListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ExitListener listener) {
        listeners.remove(listener);
    }

    public void clear() {
        for (ExitListener listener : new ArrayList<>(listeners)) {
            listener.unregisterExitListener();
        }
        listeners.clear();
        lastBackTime = 0;
    }

    /**
     * The points the welfare page says can still be received today, as the page sent them.
     */
    public void updateReceivedScore(String score) {
        this.receivedScore = score;
    }

    public void setGiftReceiveStatus(boolean received) {
        this.giftReceived = received;
    }

    public void exit(Activity activity) {
        if (!giftReceived && !TextUtils.isEmpty(receivedScore) && !"0".equals(receivedScore)) {
            new AlertDialog.Builder(activity)
                    .setMessage(activity.getString(R.string.zx_exit_score_tip, receivedScore))
                    .setPositiveButton(R.string.zx_exit_go_welfare, (dialog, which) -> {
                        for (ExitListener listener : new ArrayList<>(listeners)) {
                            listener.switchToWelfare();
                        }
                    })
                    .setNegativeButton(R.string.zx_exit_confirm, (dialog, which) -> activity.finish())
                    .show();
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (lastBackTime != 0 && now - lastBackTime < EXIT_INTERVAL) {
            lastBackTime = 0;
            activity.finish();
        } else {
            lastBackTime = now;
            Toast.makeText(activity, R.string.zx_exit_press_again, Toast.LENGTH_SHORT).show();
        }
    }
}
