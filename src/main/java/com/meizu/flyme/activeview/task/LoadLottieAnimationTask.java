/*
 * Loads a Lottie animation from a file on a background thread, then on the UI thread gives the
 * composition to a LottieView and starts it looping. doInBackground reads the file and logs how
 * long parsing took. onPostExecute first tells the listener that the task has finished, then
 * applies the result and drops its view and context references. A missing file is reported to
 * usage stats and gives a null composition, which leaves the view untouched.
 */
package com.meizu.flyme.activeview.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.airbnb.lottie.model.LottieComposition;
import com.meizu.flyme.activeview.elements.LottieView;
import com.meizu.flyme.activeview.listener.OnAsyncTaskListener;
import com.meizu.flyme.activeview.utils.ActiveUsageStatsUtils;
import com.meizu.flyme.activeview.utils.LogUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class LoadLottieAnimationTask extends AsyncTask<Void, Integer, LottieComposition>{
    private static final String LOG_TAG = "LoadImageTask";
    private LottieView mView;
    private String mFilePath;
    private Context mContext;
    OnAsyncTaskListener mOnAsyncTaskListener;

    public LoadLottieAnimationTask(Context context, LottieView view, String filePath, OnAsyncTaskListener onAsyncTaskListener) {
        mContext = context;
        mView = view;
        mFilePath = filePath;
        mOnAsyncTaskListener = onAsyncTaskListener;
    }

    public String getLottieAnimationPath() {
        return mFilePath;
    }

    @Override
    protected LottieComposition doInBackground(Void... args) {
        if (isCancelled()) {
            return null;
        }
        // currentThreadTimeMillis counts this thread's CPU time, so the logged UseTime leaves out
        // any time the thread spent blocked.
        long startTime = SystemClock.currentThreadTimeMillis();
        LottieComposition result = null;
        try {
            result = LottieComposition.fromInputStream(mContext.getResources(), new FileInputStream(mFilePath));
        } catch (FileNotFoundException e) {
            recordException(e.toString());
        }
        long endTime = SystemClock.currentThreadTimeMillis();
        LogUtil.i(LOG_TAG, "Load Lottie anim json file:" + mFilePath + ", UseTime =" + String.valueOf(endTime - startTime));
        return result;
    }

    @Override
    protected void onPostExecute(LottieComposition data) {
        // The listener is notified before the view changes and is then cleared, so the task stops
        // referencing it.
        if (mOnAsyncTaskListener != null) {
            mOnAsyncTaskListener.onLoadFinished(this);
            mOnAsyncTaskListener = null;
        }
        if (isCancelled()) {
            removeRetainedViews();
        } else if (data != null && mView != null) {
            mView.setContentComposition(data);
            mView.loop(true);
            removeRetainedViews();
        }
    }

    private void removeRetainedViews() {
        mView = null;
        mContext = null;
    }

    private void recordException(String log) {
        ActiveUsageStatsUtils.recordException(mFilePath, log);
    }
}
