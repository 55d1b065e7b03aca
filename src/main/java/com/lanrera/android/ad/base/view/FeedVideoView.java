/*
 * Frame layout that inflates one of two layouts, chosen by the fullScreenVideo attribute, and
 * exposes its two cover images and its video container to callers. When a width-to-height ratio is
 * set, each measure pass resizes the video container to the largest box of that ratio that fits
 * the view's measured size. A preview-capture flag makes the next draw skip the video container
 * once, then clears itself.
 */
package com.lanrera.android.ad.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewDebug;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanrera.android.ad.base.R;
import com.lanrera.android.logger.Logger;

/**
 * 尺寸为长方形的video view
 */
public class FeedVideoView extends FrameLayout {

    private ImageView imageCover;
    private ImageView imageCoverBack;
    private FrameLayout videoContainer;
    private boolean fullScreenVideo;
    @ViewDebug.ExportedProperty(category = "measurement")
    private float videoViewWidthHeightRatio;
    private boolean inPreviewCapture;

    public FeedVideoView(@NonNull Context context) {
        this(context, null);
    }

    public FeedVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        // defStyleAttr is always 0 from the constructors here, so only the XML attributes and the
        // theme apply.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FeedVideoView, defStyleAttr, 0);
        {
            fullScreenVideo = ta.getBoolean(R.styleable.FeedVideoView_fullScreenVideo, false);
            if (fullScreenVideo) {
                LayoutInflater.from(context).inflate(R.layout.zx_feed_full_screen_video_view, this);
            } else {
                LayoutInflater.from(context).inflate(R.layout.zx_feed_video_view, this);
            }
        }
        ta.recycle();
        // These ids must exist in both inflated layouts, or the lookups return null.
        imageCover = (ImageView) findViewById(R.id.image_cover);
        imageCoverBack = (ImageView) findViewById(R.id.image_cover_back);
        videoContainer = (FrameLayout) findViewById(R.id.fl_video);
    }

    public ImageView getImageView() {
        return imageCover;
    }

    public ImageView getImageViewBack() {
        return imageCoverBack;
    }

    public FrameLayout getVideoContainer() {
        return videoContainer;
    }

    /**
     * Takes effect at the next measure pass; setting it does not request a layout.
     */
    public void setVideoViewWidthHeightRatio(float videoViewWidthHeightRatio) {
        this.videoViewWidthHeightRatio = videoViewWidthHeightRatio;
    }

    public void setIsInPreviewCapture(boolean isInPreviewCapture){
        inPreviewCapture = isInPreviewCapture;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Only one draw of the container is skipped, because the flag resets on the first hit. A
        // caller must set it again before each capture.
        if (inPreviewCapture && child == videoContainer){
            inPreviewCapture = false;
            Logger.d("ZxAdLogger","drawChild in preview capture, skip VideoView");
            return false;
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass gives the view its own measured size, which updateVideoSize then reads.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateVideoSize();
        // Measure again so the container is measured with its updated size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void updateVideoSize() {
        int ww = getMeasuredWidth();
        int hh = getMeasuredHeight();
        // Example: a 1080x1920 view with ratio 16/9 (1.78) has selfRatio 0.56, below the ratio.
        // The container becomes 1080 wide and 1080/1.78 = 607 high. A 2000x500 view (selfRatio 4)
        // takes the else branch and gets 888x500.
        if (ww > 0 && hh > 0 && videoViewWidthHeightRatio > 0) {
            float selfRatio = ww / (float) hh;
            if (selfRatio < videoViewWidthHeightRatio) {
                // Writes into the container's existing LayoutParams without calling
                // setLayoutParams. The second super.onMeasure picks up the new size.
                videoContainer.getLayoutParams().height = (int) (ww / videoViewWidthHeightRatio);
                videoContainer.getLayoutParams().width = ww;
            } else {
                videoContainer.getLayoutParams().width = (int) (hh * videoViewWidthHeightRatio);
                videoContainer.getLayoutParams().height = hh;
            }
        }
    }
}
