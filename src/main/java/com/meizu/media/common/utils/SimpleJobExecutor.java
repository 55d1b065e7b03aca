package com.meizu.media.common.utils;

import android.os.Handler;

import com.meizu.media.common.data.AsyncResource.JobExecutor;

/**
 * This JobExecutor execute a job in ThreadPool. The number of jobs executing in
 * ThreadPool is limited in {@link JobLimiter}.
 */
public class SimpleJobExecutor<T> implements JobExecutor<T> {
    private JobLimiter jobLimiter;
    private Handler handler;

    /**
     * new Handler() binds to the constructing thread's Looper and throws if it has none.
     * runForJobDone callbacks run on that thread.
     */
    public SimpleJobExecutor(int maxJobNumber) {
        // Each executor gets its own pool, capped at maxJobNumber concurrent jobs.
        jobLimiter = new JobLimiter(new ThreadPool(), maxJobNumber);
        handler = new Handler();
    }

    @Override
    public Future<T> execute(ThreadPool.Job<T> job, FutureListener<T> listener) {
        return jobLimiter.submit(job, listener);
    }

    @Override
    public void runForJobDone(Runnable r) {
        handler.post(r);
    }

    public JobLimiter getJobLimiter() {
        return jobLimiter;
    }
}
