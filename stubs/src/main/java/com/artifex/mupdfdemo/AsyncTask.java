// Stand-in for the MuPDF engine's task helper: runs doInBackground on an executor and hands the result
// to onPostExecute on the main thread unless the task was cancelled.
package com.artifex.mupdfdemo;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public abstract class AsyncTask<Params, Progress, Result> {
    private static final Handler ourHandler = new Handler(Looper.getMainLooper());
    private volatile boolean myCancelled;

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled() {
    }

    public final boolean isCancelled() {
        return myCancelled;
    }

    /**
     * Always true and never interrupts the worker, unlike Android's AsyncTask, which returns false
     * for a task already finished or cancelled.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        myCancelled = true;
        return true;
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, final Params... params) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                ourHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (myCancelled) {
                            onCancelled();
                        } else {
                            onPostExecute(result);
                        }
                    }
                });
            }
        });
        return this;
    }
}
