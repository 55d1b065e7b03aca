/*
 * Turns a resource id into a Drawable inside a thread-pool job. An id of -1 means there is no
 * resource, and the job returns null without touching the resources.
 */
package com.meizu.media.common.drawable;

import android.graphics.drawable.Drawable;

import com.meizu.media.common.utils.ThreadPool.Job;
import com.meizu.media.common.utils.ThreadPool.JobContext;

class ResourceDrawableJob implements Job {
    final ResourceDrawable drawable;

    ResourceDrawableJob(ResourceDrawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public Drawable run(JobContext jc) {
        return loadDrawable(jc);
    }

    public Drawable loadDrawable(JobContext jc) {
        Drawable bitmap = null;

        // The JobContext is not checked here, so the lookup runs to the end once the job has
        // started.
        if (drawable.resourceId != -1) {
            bitmap =  drawable.context.getResources().getDrawable(drawable.resourceId);
        }
        return bitmap;
    }
}
