/*
 * Looks up the viewer activity's image and container views in a source view, assigns them to its
 * fields, and nulls them again on unbind.
 */
package com.lanrera.zxbook.view;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;


public class ImageViewerActivity_ViewBinding implements Unbinder {
    private ImageViewerActivity target;

    @UiThread
    public ImageViewerActivity_ViewBinding(ImageViewerActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent from the source view, naming the field in the
        // message.
        target.mImageView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.image, "field 'mImageView'", ImageView.class);
        target.mContainer = butterknife.internal.Utils.findRequiredView(source, R.id.container, "field 'mContainer'");
    }

    @Override
    @CallSuper
    public void unbind() {
        ImageViewerActivity target = this.target;
        // The target is cleared before the fields, so a second unbind throws instead of silently
        // repeating.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImageView = null;
        target.mContainer = null;
    }
}
