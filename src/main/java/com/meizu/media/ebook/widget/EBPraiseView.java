/*
 * Draws a thumbs-up drawable and plays a "praise" animation in which a second copy of the thumb
 * rises, grows, tilts and fades out. setState drives the animation or cancels it, and
 * setStateWithOutAnim only swaps the drawable. Four ValueAnimators in one AnimatorSet write
 * progress fields, and each update triggers a redraw. onDraw always paints the static thumb and,
 * while praised, paints the animated copy on top. The copy's transform is built from whichever
 * animators are still running. onMeasure must run before drawing because it computes the bounds
 * that drawThumb applies.
 */
package com.meizu.media.ebook.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import com.meizu.media.ebook.R;

public class EBPraiseView extends View {

    public enum Stage {
        PRAISED, CANCEL;
    }

    public interface onPraiseCallBack {
        @Deprecated
        void praAlphAnimEnd();
        void praAnimEnd();
        void cancelAnimEnd();
    }

    /**
     * Public and settable directly as well as through setPraiseCallBack; every call site checks it
     * for null.
     */
    public onPraiseCallBack mPraCallBack;

    private int measuredWidth;
    private int measuredHeight;
    private Drawable unpraiseThumb;//不点赞样式
    private Drawable praiseThumb;//点赞样式
    private Drawable currentThumb;
    private Rect thumbBounds;
    private int intrinsicWidth;
    private int intrinsicHeight;
    private Paint paint;
    private Stage stage;

    private AnimatorSet praiseAnimator;
    /**
     * Progress values in the range 0 to 1 written by the animator update listeners. drawPraised
     * reads each one only while its animator is running.
     */
    private float liftProgress;
    private float tiltInProgress;
    private float tiltOutProgress;
    private float fadeProgress;
    private ValueAnimator liftAnimator;
    private ValueAnimator tiltInAnimator;
    private ValueAnimator tiltOutAnimator;
    private ValueAnimator fadeAnimator;
    /**
     * Matrix used for the previous animated frame; the fade phase reuses it so the thumb fades out
     * in its last lifted pose.
     */
    private Matrix savedMatrix;

    /**
     * Upward travel of the animated copy at full lift, in canvas units before scaling.
     */
    float liftDistance = 120.0f;//整个动画执行上移的距离
    private int backgroundColor = Color.BLACK;//控件的背景色

    /**
     * Size in pixels used for any measure mode except EXACTLY.
     */
    private int defaultWidth = 150;
    private int defaultHeight = 150;

    public EBPraiseView(Context context) {
        this(context, null);
    }

    public EBPraiseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public EBPraiseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public Stage getState(){
        return stage;
    }

    /**
     * Praising restarts nothing if an animation is already running. Cancelling stops the
     * animation, shows the unpraised thumb and always reports cancelAnimEnd, even when nothing was
     * animating.
     */
    public void setState(Stage nextstage){
        this.stage = nextstage;
        if (stage == Stage.PRAISED ){

              if (praiseAnimator == null || !praiseAnimator.isRunning()){
                  currentThumb = praiseThumb;
                  startPraiseAnimation();
              }

        }else{

            if (praiseAnimator != null && praiseAnimator.isRunning()){
                praiseAnimator.cancel();
                // Detaches the end listener from the cancelled set; startPraiseAnimation builds a
                // fresh set each time.
                praiseAnimator.removeAllListeners();
            }
            currentThumb = unpraiseThumb;
            postInvalidate();
            if (mPraCallBack != null){
                mPraCallBack.cancelAnimEnd();
            }
        }
    }

    /**
     * 直接设置控件状体，无动画效果
     */
    public void setStateWithOutAnim(Stage stage){

        // Stops any running praise animation so its listeners cannot move the view after the
        // direct state change.
        if (praiseAnimator != null && praiseAnimator.isRunning()){
            praiseAnimator.cancel();
            praiseAnimator.removeAllListeners();
        }
        if(stage == Stage.PRAISED){
            currentThumb = praiseThumb;
            this.stage = Stage.PRAISED;
        }else{
            currentThumb = unpraiseThumb;
            this.stage = Stage.CANCEL;
        }
        postInvalidate();
    }

    private void initView() {
        stage = Stage.CANCEL;

        unpraiseThumb = getResources().getDrawable(R.drawable.mc_praiseview_thumb_unpraise);
        praiseThumb = getResources().getDrawable(R.drawable.mc_praiseview_thumb_praise);

        // The drawable chosen here also sets the measured thumb bounds, because onMeasure reads
        // its intrinsic size.
        currentThumb = unpraiseThumb;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(backgroundColor);
    }

    public int getBackgroundColor(){
        return backgroundColor;
    }

    @Override
    public void setBackgroundColor(int color){
        // Only records the color; super is not called, so the View's own background stays
        // unchanged.
        this.backgroundColor  = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The static thumb is painted first so the praised thumb stays visible beneath the
        // animated copy.
        super.onDraw(canvas);
        drawThumb(canvas);
        if (stage == Stage.PRAISED) {
            drawPraised(canvas);
        }
    }

    /**
     * 重置动画参数
     */
    private void resetAnimationValues() {
        // Sets every progress value to −2 before a run; the listeners overwrite them as the
        // animators tick.
        liftProgress = -2.0f;
        tiltInProgress = -2.0f;
        fadeProgress = -2.0f;
        tiltOutProgress = -2.0f;
        savedMatrix = new Matrix();
    }

    /**
     * 执行赞的动画(缓出动画)
     */
    public void startPraiseAnimation() {

        // Same guard as in setState, so a public call during a run is ignored.
        if (praiseAnimator == null || !praiseAnimator.isRunning()){//动画运行中时不重复执行
            resetAnimationValues();

            liftAnimator = ValueAnimator.ofFloat(0.0f,1.0f);
            liftAnimator.setInterpolator(createInterpolator(0.1f,0f,0.1f,1f));
            liftAnimator.setDuration(700);

            tiltInAnimator = ValueAnimator.ofFloat(0.0f,1.0f);
            tiltInAnimator.setDuration(80);
            tiltInAnimator.setInterpolator(createInterpolator(0.3f,0f,0.7f,1f));

            tiltOutAnimator = ValueAnimator.ofFloat(0.0f,1.0f);
            tiltOutAnimator.setDuration(100);
            tiltOutAnimator.setInterpolator(createInterpolator(0.3f,0f,0.7f,1f));

            fadeAnimator = ValueAnimator.ofFloat(1.0f,0.0f);
            fadeAnimator.setDuration(300);
            fadeAnimator.setInterpolator(createInterpolator(0.3f,0f,0.7f,1f));

            praiseAnimator = new AnimatorSet();
            // Timeline: lift runs from 0 to 700 ms alongside tiltIn from 0 to 80 ms. tiltOut runs
            // from 80 to 180 ms after tiltIn, and the fade runs from 700 to 1000 ms after lift.
            praiseAnimator.play(liftAnimator).with(tiltInAnimator);
            praiseAnimator.play(tiltInAnimator).before(tiltOutAnimator);
            praiseAnimator.play(liftAnimator).before(fadeAnimator);

            liftAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                        // Each listener only stores the value and posts a redraw; drawPraised does
                        // all the geometry.
                        liftProgress = (Float) animation.getAnimatedValue();
                        postInvalidate();
                }
            });

            tiltInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                        tiltInProgress = (Float) animation.getAnimatedValue();
                        postInvalidate();
                }
            });

            tiltOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                        tiltOutProgress = (Float) animation.getAnimatedValue();
                        postInvalidate();
                }
            });

            fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                        fadeProgress = (Float) animation.getAnimatedValue();
                        postInvalidate();
                }
            });

            // Only the end of the whole set is reported, so praAnimEnd fires after the fade
            // finishes at about 1000 ms.
            praiseAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    //动画结束时的回调
                    if (mPraCallBack != null){
                        mPraCallBack.praAnimEnd();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            praiseAnimator.start();
        }

    }

    /**
     * 点赞状态时，重绘图片以实现缓出效果
     */
    private void drawPraised(Canvas canvas) {
        canvas.save();
        // Integer centres used as the pivot for scaling and rotation; for a 150-pixel view the
        // centre is 75.
        final int centerX = measuredWidth / 2;//x坐标
        final int centerY = measuredHeight / 2;//y坐标

        int alpha = 255;
        Matrix applyingMatrix = new Matrix();

        if(liftAnimator != null && liftAnimator.isRunning()){
            // At liftProgress 0.5, the copy moves up 60 units and scales to 1.3 around the centre.
            float d = liftProgress * liftDistance;
            float scale = 1f + liftProgress * 0.6f;

            // preTranslate applies the upward move in drawable space, and postScale then enlarges
            // the result around the view centre.
            applyingMatrix.preTranslate(0, -d);
            applyingMatrix.postScale(scale, scale, centerX, centerY);
        }

        if (tiltInAnimator != null && tiltInAnimator.isRunning()) {
            // preRotate goes before the lift transform, so the tilt turns the thumb about the
            // centre before the thumb is lifted; tiltIn reaches 25 degrees and tiltOut brings it
            // back to 0.
            applyingMatrix.preRotate(tiltInProgress * 25.0f, centerX, centerY);
        }

        if (tiltOutAnimator != null && tiltOutAnimator.isRunning()) {
            applyingMatrix.preRotate(25.0f - tiltOutProgress * 25.0f, centerX, centerY);
        }

        if (fadeAnimator != null && fadeAnimator.isRunning()) {
            // Lift has ended by now, so the frozen previous matrix is reused; at fadeProgress 0.4
            // the alpha is int(0.4 × 255) = 102.
            applyingMatrix = new Matrix(savedMatrix);
            alpha = (int)(fadeProgress * 255.0f);
        }

        // When no animator is running, the matrix stays identity with alpha 255, so a praised view
        // draws the copy exactly over the static thumb.
        currentThumb.setAlpha(alpha);
        canvas.concat(applyingMatrix);
        currentThumb.draw(canvas);
        canvas.restore();
        // Saved every frame so the fade phase can find the pose from the last lift frame.
        savedMatrix = applyingMatrix;
    }

    private void drawThumb(Canvas canvas) {
        canvas.save();
        // The alpha is reset because drawPraised shares this drawable and may have left it faded.
        currentThumb.setBounds(thumbBounds);
        currentThumb.setAlpha(255);
        currentThumb.draw(canvas);
        canvas.restore();
    }

    /**
     * 创建动画插值器。
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Interpolator createInterpolator(float controlX1, float controlY1, float controlX2, float controlY2){
        // Before Lollipop, every phase falls back to linear timing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            return new PathInterpolator(controlX1, controlY1, controlX2, controlY2);
        }
        return new LinearInterpolator();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // The thumb size does not affect the view size; only the mode and the defaults decide it.
        measuredWidth = resolveMeasureSize(widthSize, widthMode, defaultWidth);
        measuredHeight = resolveMeasureSize(heightSize, heightMode, defaultHeight);

        intrinsicWidth = currentThumb.getIntrinsicWidth();
        intrinsicHeight = currentThumb.getIntrinsicHeight();

        // Centres the thumb at its intrinsic size; a 150 by 150 view with a 60 by 60 thumb gets
        // bounds (45, 45, 105, 105). Odd intrinsic sizes lose a pixel to integer division.
        final int left = measuredWidth / 2 - intrinsicWidth / 2;
        final int top = measuredHeight / 2 - intrinsicHeight / 2;
        final int right = measuredWidth / 2 + intrinsicWidth / 2;
        final int bottom = measuredHeight / 2 + intrinsicHeight / 2;

        thumbBounds = new Rect(left, top, right, bottom);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    private int resolveMeasureSize(int measureSize, int mode, int defaultSize) {
        int result;

        // AT_MOST ignores the parent's limit and returns the default, so wrap_content under a
        // 100-pixel limit still measures to 150.
        switch (mode) {
            case MeasureSpec.EXACTLY:
                result = measureSize;
                break;
            case MeasureSpec.AT_MOST:
                result = defaultSize;
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                result = defaultSize;
                break;
        }

        return result;
    }

    /**
     * 设置点赞或取消赞动画的监听
     */
    public void setPraiseCallBack(onPraiseCallBack praiseCallBack) {
        mPraCallBack = praiseCallBack;
    }

    /**
     * Swaps the drawables without remeasuring or invalidating, so the thumb bounds from the last
     * measure are kept and the change appears on the next redraw.
     */
    public void setBackgroundResId(int praiseid,int unpraiseid){
        unpraiseThumb = getResources().getDrawable(unpraiseid);
        praiseThumb = getResources().getDrawable(praiseid);
        currentThumb = (stage == Stage.CANCEL ? unpraiseThumb : praiseThumb);
    }


    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // The content description is refreshed on hover so spoken feedback matches the current
        // stage.
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_HOVER_ENTER) {
            if (stage == Stage.PRAISED) {
                setContentDescription(getResources().getString(R.string.mc_praised_message));
            } else {
                setContentDescription(getResources().getString(R.string.mc_cancel_praised_message));
            }
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(EBPraiseView.class.getName());
    }
}
