/*
 * Draws one of two bitmaps and, on request, a ripple in which the other bitmap, painted through a
 * shader, fills a circle that grows from the last touch point until it reaches the farthest corner
 * of the view. On ACTION_UP, onTouchEvent records the point and the target radius, and touchUp()
 * turns the animation on. onDraw then draws a frame and posts rippleRunnable, which recomputes
 * radius from elapsed time and invalidates, so frames repeat until radius reaches maxRadius. state
 * chooses the base bitmap, animation marks a requested ripple and animating marks a running frame
 * loop. Every finished ripple, ignored tap and resting draw reports 0 (state true) or 1 (state
 * false) to the FinishAnimListener.
 */
package com.meizu.media.ebook.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.meizu.media.ebook.R;

/**
 * 直接叠图，需要两张bitmap
 */

public class EBWaterRippleView extends View {
    /**
     * Default duration when the attribute is absent or the view is built in code.
     */
    public static final float DEFAULT_DURATION = 640f;
    private Paint paint = new Paint();
    private BitmapShader highLightShader;
    private BitmapShader lowLightShader;
    private int width, height;
    private float startX, startY;
    private int animDuration = (int) DEFAULT_DURATION;
    /**
     * At rest, true draws lowLightBitmap; during a ripple, true draws highLightBitmap underneath
     * and lowLightBitmap inside the circle, and false swaps both; touchUp() only starts a ripple
     * while this is true.
     */
    private boolean state;
    /**
     * Set by touchUp() or setState(boolean, boolean) to request a ripple; onDraw clears it once
     * radius reaches maxRadius.
     */
    private boolean animation;
    private float maxRadius;
    private float radius;
    private Bitmap highLightBitmap, lowLightBitmap;
    /**
     * Value sent to the listener; each report uses 0 when state is true and 1 when it is false.
     */
    private int currentState;
    private FinishAnimListener finishAnimListener;
    /**
     * Set once both bitmaps are scaled and their shaders built, so later measure passes skip that
     * work.
     */
    private boolean bitmapsReady;
    /**
     * True from the first animated frame until the ripple ends; it pins startTime and makes a tap
     * during a ripple be reported instead of restarting it.
     */
    private boolean animating;
    /**
     * Captured on the first animated onDraw rather than in touchUp(), so elapsed time counts from
     * when drawing begins.
     */
    private long startTime;
    /**
     * Radius grows linearly from startTime and reaches maxRadius animDuration ms after it. With
     * maxRadius 600, animDuration 300 and 150 ms elapsed, radius is 300.
     */
    private Runnable rippleRunnable = new Runnable() {
        @Override
        public void run() {
            long currentTime = System.currentTimeMillis();
            radius = (currentTime - startTime) * maxRadius / (float) animDuration;
            invalidate();
        }
    };
    /**
     * Both bitmaps are scaled to this size from resources, whatever size the view is measured at.
     */
    private int rippleWidth;
    private int rippleHeight;
    /**
     * When false, taps inside the view neither prepare nor start a ripple, and touchUp() does
     * nothing.
     */
    private boolean touchAble;
    /**
     * While state is false, makes an in-bounds tap report 1 without moving the ripple origin.
     */
    private boolean secondClick;

    public interface FinishAnimListener {
        void finishAnim(int ability);
    }

    public void setFinishAnimListener(FinishAnimListener listener) {
        this.finishAnimListener = listener;
    }

    public void setAnimDuration(int animDuration) {
        this.animDuration = animDuration;
    }

    /**
     * Built in code, the view gets no bitmaps, so setHighLightBitmap and setLowLightBitmap must be
     * called before the first measure, which scales them.
     */
    public EBWaterRippleView(Context context) {
        super(context);
        initAttributes(null);
    }

    public EBWaterRippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    public EBWaterRippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }


    private void initAttributes(AttributeSet attrs) {

        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        rippleWidth = getResources().getDimensionPixelSize(R.dimen.guide_page_ripple_view_width);
        rippleHeight = getResources().getDimensionPixelSize(R.dimen.guide_page_ripple_view_height);
        // Load attributes
        if (attrs != null) {
            final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.WaterWave);
            state = a.getBoolean(2, true);
            // Read with getDimension, so the attribute's unit is resolved as for a size before the
            // result is truncated to milliseconds.
            animDuration = (int) a.getDimension(3, DEFAULT_DURATION);
            // Both drawables must be BitmapDrawables, or the cast fails.
            highLightBitmap = ((BitmapDrawable) a.getDrawable(0)).getBitmap();
            lowLightBitmap = ((BitmapDrawable) a.getDrawable(1)).getBitmap();
            a.recycle();

            paint.setStyle(Paint.Style.FILL);
            paint.setAlpha(255);

            animation = false;
        }
        touchAble = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        // Only the first pass that has both bitmaps scales them; bitmaps set later through the
        // setters change what is drawn but keep the old shaders.
        if (highLightBitmap != null && lowLightBitmap != null && bitmapsReady) {
            return;
        }
        // Bitmaps are drawn unscaled at (0, 0), so rippleWidth and rippleHeight, not width and
        // height, set their drawn size.
        highLightBitmap = Bitmap.createScaledBitmap(highLightBitmap, rippleWidth, rippleHeight, true);
        lowLightBitmap = Bitmap.createScaledBitmap(lowLightBitmap, rippleWidth, rippleHeight, true);

        highLightShader = new BitmapShader(highLightBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        lowLightShader = new BitmapShader(lowLightBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bitmapsReady = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animation) {
            // During a ripple the base is the opposite of the resting image for the same state,
            // and the circle reveals the resting image through the shader.
            if (state) {
                canvas.drawBitmap(highLightBitmap, 0, 0, null);
                paint.setShader(lowLightShader);
                currentState = 1;
            } else {
                canvas.drawBitmap(lowLightBitmap, 0, 0, null);
                paint.setShader(highLightShader);
                currentState = 0;
            }

            canvas.drawCircle(startX, startY, radius, paint);
            // Only the first frame of a ripple sets startTime; later frames keep it, so
            // rippleRunnable measures total elapsed time.
            if (!animating) {
                startTime = System.currentTimeMillis();
            }
            animating = true;

            // Each frame posts the runnable again while radius is below maxRadius; the last radius
            // can exceed maxRadius by up to one frame's growth.
            if (radius < maxRadius) {
                post(rippleRunnable);
            } else {
                // The frame that reaches maxRadius ends the ripple without another invalidate, and
                // state is not changed, so the next draw shows the resting image for the same
                // state.
                animating = false;
                animation = false;
                if (state) {
                    currentState = 0;
                } else {
                    currentState = 1;
                }
                if (finishAnimListener != null) {
                    finishAnimListener.finishAnim(currentState);
                }
            }
        } else {
            // At rest this branch reports to the listener on every draw, not just once.
            if (state) {
                canvas.drawBitmap(lowLightBitmap, 0, 0, null);
                paint.setShader(highLightShader);
                currentState = 0;
            } else {
                canvas.drawBitmap(highLightBitmap, 0, 0, null);
                paint.setShader(lowLightShader);
                currentState = 1;
            }
            animating = false;
            if (state) {
                currentState = 0;
            } else {
                currentState = 1;
            }
            if (finishAnimListener != null) {
                finishAnimListener.finishAnim(currentState);
            }
        }
    }

    /**
     * Starts a ripple from the point stored by the last ACTION_UP, so onTouchEvent must have run
     * first; it is ignored while state is false or a ripple is running.
     */
    public void touchUp() {
        if (touchAble && state && !animating) {
            animation = true;
            radius = 0;
            computeMaxRadius(startX, startY);
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                float x = event.getX();
                float y = event.getY();
                // A release outside 0..width or 0..height only reports the current value; points
                // exactly on the edges count as inside.
                if (x > width || x < 0 || y > height || y < 0) {
                    if (state) {
                        currentState = 0;
                    } else {
                        currentState = 1;
                    }
                    if (finishAnimListener != null) {
                        finishAnimListener.finishAnim(currentState);
                    }
                    break;
                }
                if (touchAble) {
                    // state is false here, so this always reports 1.
                    if (secondClick && !state) {
                        if (state) {
                            currentState = 0;
                        } else {
                            currentState = 1;
                        }
                        if (finishAnimListener != null) {
                            finishAnimListener.finishAnim(currentState);
                        }
                        break;
                    }
                    // A tap during a running ripple is reported rather than moving the origin
                    // mid-animation.
                    if (animating) {
                        if (state) {
                            currentState = 0;
                        } else {
                            currentState = 1;
                        }
                        if (finishAnimListener != null) {
                            finishAnimListener.finishAnim(currentState);
                        }
                        break;
                    }
                    startX = event.getX();
                    startY = event.getY();

                    radius = 0;
                    computeMaxRadius(startX, startY);
                }
                break;
        }
        return true;
    }

    public void setTouchAble(boolean touchAble) {
        this.touchAble = touchAble;
    }

    public void setSecondClick(boolean secondClick) {
        this.secondClick = secondClick;
    }

    public void setRadius() {
        this.radius = 0;
    }

    public boolean hasAnimation() {
        return animation;
    }

    public void setAnimation(boolean isAnimation) {
        animation = isAnimation;
    }

    /**
     * reset for reuse
     */
    public void resetStatus() {

        // Leaves animating, startTime and the touch point as they are, and does not invalidate.
        state = true;
        animation = false;
        radius = 0f;
    }

    public float getStartX() {
        return startX;
    }

    public float getStartY() {
        return startY;
    }

    /**
     * Redraws with the new state; when not animating, that draw also reports to the listener.
     */
    public void setState(boolean _state) {
        state = _state;
        invalidate();
    }

    public void setState(boolean _state, boolean _animation) {
        state = _state;
        animation = _animation;
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public float getRadius() {
        return this.radius;
    }

    public boolean getState() {
        return state;
    }

    public void setHighLightBitmap(Bitmap highLightBitmap) {
        this.highLightBitmap = highLightBitmap;
    }

    public void setLowLightBitmap(Bitmap lowLightBitmap) {
        this.lowLightBitmap = lowLightBitmap;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Measures to the corner in the quadrant opposite the point, which is the farthest corner, and
     * stores the truncated distance; width / 2 and height / 2 use integer division. For a 100×200
     * view and (20, 30) it is sqrt(80² + 170²) ≈ 187.9, stored as 187.
     */
    private void computeMaxRadius(float fx, float fy) {
        if (fx <= width / 2 && fy <= height / 2) {
            maxRadius = (int) Math.sqrt((width - fx) * (width - fx) + (height - fy) * (height - fy));
        } else if (fx > width / 2 && fy <= height / 2) {
            maxRadius = (int) Math.sqrt((fx - 0) * (fx - 0) + (height - fy) * (height - fy));
        } else if (fx <= width / 2 && fy > height / 2) {
            maxRadius = (int) Math.sqrt((fx - width) * (fx - width) + (0 - fy) * (0 - fy));
        } else if (fx > width / 2 && fy > height / 2) {
            maxRadius = (int) Math.sqrt((fx - 0) * (fx - 0) + (0 - fy) * (0 - fy));
        } else {
            maxRadius = (int) Math.sqrt((fx - 0) * (fx - 0) + (0 - fy) * (0 - fy));
        }
    }
}
