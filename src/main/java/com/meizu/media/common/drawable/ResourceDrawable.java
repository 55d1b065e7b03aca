/*
 * Loads an Android drawable resource in the background. The constructor passes the target size,
 * executor, placeholder color and listener to the measured async base class. When the base class
 * asks for content, it gets a job that reads the resource by id. The loaded drawable is left alone
 * when it is recycled.
 */
package com.meizu.media.common.drawable;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.meizu.media.common.data.AsyncResource.JobExecutor;
import com.meizu.media.common.data.DataAdapter.DataLoadedListener;
import com.meizu.media.common.utils.ThreadPool.Job;

public class ResourceDrawable extends MeasuredAsyncDrawable <Drawable> {
    Context context;
    int resourceId;

    /**
     * Constructor that allows use to specify required target size.
     */
    public ResourceDrawable(Context context, int resourceId,
            int requiredWidth, int requiredHeight, JobExecutor <Drawable> executor,
                            int placeHolderColor , DataLoadedListener listener) {
        super(requiredWidth, requiredHeight, 1, 0, executor, null, placeHolderColor, listener);

        this.context = context;
        this.resourceId = resourceId;
    }

    @Override
    protected Job <Drawable> requestDrawable() {
        // The job keeps this instance and reads its package-private context and resourceId when it
        // runs, not when it is created.
        return new ResourceDrawableJob(this);
    }

    @Override
    protected void recycleDrawable(Drawable image) {
        // Nothing to recycle.
    }
}
