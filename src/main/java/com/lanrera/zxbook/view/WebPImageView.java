package com.lanrera.zxbook.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView for (animated) WebP images, which ImageLoader fills and animates.
 */
public class WebPImageView extends AppCompatImageView {
    public WebPImageView(Context context) {
        super(context);
    }

    public WebPImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Plays or stops the animation of the image shown. */
    public void setAnimated(boolean animated) {
        if (getDrawable() instanceof Animatable) {
            if (animated) {
                ((Animatable) getDrawable()).start();
            } else {
                ((Animatable) getDrawable()).stop();
            }
        }
    }
}
