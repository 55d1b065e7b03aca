/*
 * Decides from the activity stack whether recommendation dialogs should stop or pause, using
 * static checks on the top activity and on whether a reward video screen is open anywhere in the
 * stack.
 */
package com.lanrera.zxbook.view.recommenddialog;

import android.app.Activity;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoActivity;
import com.lanrera.zxbook.base.arch.FullWebViewActivity;
import com.lanrera.zxbook.user.account.UserInfoActivity;
import com.lanrera.zxbook.utils.ActivityStack;

public class RecommendDialogTracker implements android.arch.lifecycle.LifecycleObserver {

    private static RecommendDialogTracker instance = new RecommendDialogTracker();

    public static class RecommendDialogChecker {

        /**
         * Stops only when some activity is on top, it is not a FullWebViewActivity, and no
         * RewardVideoActivity is anywhere in the stack; an empty stack gives false.
         */
        public static boolean shouldStop() {
            Activity topActivity = ActivityStack.getInstance().getTopActivity();
            boolean result = topActivity != null && !isFullWebViewActivity(topActivity) && !isRewardVideoActivity();
            if (result) {
                Logger.d("RecommendDialogTracker", "RecommendDialog check stop by activity:" + topActivity.getClass().getName());
            }
            return result;
        }

        private static boolean isFullWebViewActivity(Activity activity) {
            return activity instanceof FullWebViewActivity;
        }

        private static boolean isRewardVideoActivity() {
            return ActivityStack.getInstance().contains(RewardVideoActivity.class);
        }

        public static boolean shouldPause() {
            Activity topActivity = ActivityStack.getInstance().getTopActivity();
            // instanceof is false for null, so an empty stack never pauses, and the log line below
            // runs only with a non-null top activity.
            boolean result = topActivity instanceof UserInfoActivity;
            if (result) {
                Logger.d("RecommendDialogTracker", "RecommendDialog check pause by activity:" + topActivity.getClass().getName());
            }
            return result;
        }
    }
}
