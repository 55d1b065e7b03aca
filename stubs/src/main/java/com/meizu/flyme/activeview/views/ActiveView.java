// Stand-in for the Flyme ActiveView (a view playing an animation package fetched from a URL): fetches and
// plays nothing; it shows its default image, keeps the animation state and reports taps with its URL.
package com.meizu.flyme.activeview.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.meizu.flyme.activeview.listener.OnEventListener;

public class ActiveView extends FrameLayout {
    private final ImageView mImage;
    private String mResourceUrl;
    private boolean mAutoRun;
    private boolean mRunning;
    private OnEventListener mListener;

    public ActiveView(Context context) {
        this(context, (AttributeSet) null);
    }

    public ActiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImage = new ImageView(context);
        mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onClick(null, mResourceUrl, null);
            }
        });
    }

    public ActiveView(Context context, int classifyId, int receiverId, int rootId) {
        this(context);
    }

    public void setDefaultImage(int resId) {
        mImage.setImageResource(resId);
    }

    public void updateResource(String url) {
        mResourceUrl = url;
        if (mAutoRun) mRunning = true;
    }

    public void setAutoRunAnimation(boolean autoRun) {
        mAutoRun = autoRun;
    }

    public void setOnEventListener(OnEventListener listener) {
        mListener = listener;
    }

    public void startAnimation() {
        mRunning = true;
    }

    public void resumeAnimation() {
        mRunning = true;
    }

    public void pauseAnimation() {
        mRunning = false;
    }

    public void stopAnimation() {
        mRunning = false;
    }

    public boolean isAnimationRunning() {
        return mRunning;
    }

    // Nothing is downloaded, extracted or cached by this stand-in.
    public void cancelDownload() { }
    public void cancelExtract() { }
    public void clearImageCache() { }
    public void cancelAllRunningTasks() { }
}
