/*
 * Draws an image view masked by a shape chosen in XML, with an optional stroke, watermark,
 * foreground and state overlay, plus a checked state. The constructors that take attributes turn
 * them into shapes, paints and drawables. onLayout sizes those shapes and overlays to the view.
 * onDraw draws the image through super, then paints the shape with a Porter-Duff DST_IN paint,
 * which keeps existing pixels only to the extent of the source alpha. The overlays are drawn after
 * that.
 */
package com.meizu.media.ebook.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.meizu.media.ebook.R;

import java.util.Arrays;

/**
 * This is a ImageView class to optionally mask showing frame.
 */
public class ShapedImageView extends AppCompatImageView implements Checkable {
    private static final String TAG = ShapedImageView.class.getSimpleName();

    public static final int SHAPE_SOURCE = 0;
    public static final int SHAPE_ROUND_RECT = 1;
    public static final int SHAPE_OVAL = 2;
    public static final int SHAPE_RECTANGLE = 3;

    /**
     * Merged into the drawable state while checked, so state-list drawables can select their
     * checked look.
     */
    private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };
    private static final PorterDuffXfermode DST_IN_XFERMODE =
            new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    private boolean aspectRatioEnabled;
    private Paint paint;
    private float aspectRatio;
    private Drawable sourceDrawable;
    private Drawable foregroundDrawable;
    private Drawable stateDrawable;
    private Drawable watermarkDrawable;
    /**
     * Set only for SHAPE_SOURCE from a BitmapDrawable source. It is drawn unscaled at the origin
     * with the DST_IN paint, so its alpha masks what super drew.
     */
    private Bitmap bitmap;
    /**
     * Holds -1 when the XML attribute is absent, which matches no SHAPE_ constant, so no mask is
     * drawn. The one-argument constructor skips applyAttributes, so this stays 0 (SHAPE_SOURCE)
     * and paint stays null; with no bitmap, nothing draws with that paint.
     */
    private int shapeType;
    private boolean checked;
    private boolean showWaterMark = true;
    private boolean stateMaskEnabled = true;
    /**
     * The last id loaded by setWaterMarkDrawable, 0 until then; a repeated id skips the reload.
     */
    private int waterMarkResId;

    //for oval & round rect
    private Path clipPath;
    private RectF clipRect;

    //for round rect, rectangle
    private float cornerRadius;
    /**
     * Bit mask of rounded corners: 0x01 top-left, 0x02 top-right, 0x04 bottom-right, 0x08
     * bottom-left, following RoundRectShape's radii order. 0x10 rounds all four.
     */
    private int cornerFlags;
    private Paint strokePaint;
    private float strokeWidth;
    private int strokeColor;
    /**
     * outerShape is the mask, filled with the DST_IN paint. innerShape exists only with a positive
     * stroke width and is outlined with strokePaint.
     */
    private Shape outerShape;
    private Shape innerShape;

    public ShapedImageView(Context context) {
        super(context);
    }

    public ShapedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public ShapedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs) {
        // A hardware layer lets the DST_IN blend composite against this view's own layer rather
        // than whatever lies beneath it.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        if (attrs != null) {
            TypedArray tArray = getContext().obtainStyledAttributes(attrs,
                    R.styleable.ShapedImageView);
            aspectRatioEnabled = tArray.getBoolean(R.styleable.ShapedImageView_aspect_radio_enabled, false);
            aspectRatio = tArray.getFloat(R.styleable.ShapedImageView_aspect_radio, 0.0f);
            sourceDrawable = tArray.getDrawable(R.styleable.ShapedImageView_src_drawable);
            watermarkDrawable = tArray.getDrawable(R.styleable.ShapedImageView_waterMarkDrawable);
            if (watermarkDrawable != null) {
                // Shifts the watermark one pixel up and left while keeping its intrinsic size: a
                // 40 by 20 drawable spans -1..39 by -1..19.
                watermarkDrawable.setBounds(-1, -1, watermarkDrawable.getIntrinsicWidth() - 1, watermarkDrawable.getIntrinsicHeight() - 1);
            }
            foregroundDrawable = tArray.getDrawable(R.styleable.ShapedImageView_foregroundDrawable);
            stateDrawable = tArray.getDrawable(R.styleable.ShapedImageView_stateDrawable);
            // The callback lets the state drawable ask this view to redraw. stateMaskEnabled
            // always holds its default true at this point, so this test passes whenever the
            // drawable exists.
            if(stateDrawable != null && stateMaskEnabled){
                stateDrawable.setCallback(this);
            }
            shapeType = tArray.getInt(R.styleable.ShapedImageView_shape_type, -1);

            boolean isRect = shapeType == SHAPE_RECTANGLE;
            // Rectangle defaults are a 6 px radius, all four corner bits (15) and a 1 px
            // translucent black stroke. Round rect defaults to no rounding and no stroke.
            if (shapeType == SHAPE_ROUND_RECT || isRect) {
                if (isRect) {
                    cornerRadius = tArray.getDimension(R.styleable.ShapedImageView_corner_radius,
                            6);
                    cornerFlags =tArray.getInt(R.styleable.ShapedImageView_corner_flags,15);

                    strokeWidth = tArray.getDimension(R.styleable.ShapedImageView_stroke_width,1);
                    strokeColor = tArray.getColor(R.styleable.ShapedImageView_stroke_color,0x26000000);
                } else {
                    cornerRadius = tArray.getDimension(R.styleable.ShapedImageView_corner_radius,0);
                    cornerFlags =tArray.getInt(R.styleable.ShapedImageView_corner_flags,0);

                    strokeWidth = tArray.getDimension(R.styleable.ShapedImageView_stroke_width,0);
                    strokeColor = tArray.getColor(R.styleable.ShapedImageView_stroke_color,0);
                }

                // The eight radii are x,y pairs per corner. Flags 0x05 with radius 6 give
                // {6,6,0,0,6,6,0,0}, rounding top-left and bottom-right.
                float[]radius = new float[8];
                if ((cornerFlags&0x01) != 0) {
                    radius[0] = cornerRadius;
                    radius[1] = cornerRadius;
                }
                if ((cornerFlags&0x02) != 0) {
                    radius[2] = cornerRadius;
                    radius[3] = cornerRadius;
                }
                if ((cornerFlags&0x04) != 0) {
                    radius[4] = cornerRadius;
                    radius[5] = cornerRadius;
                }
                if ((cornerFlags&0x08) != 0) {
                    radius[6] = cornerRadius;
                    radius[7] = cornerRadius;
                }
                if ((cornerFlags&0x10)!= 0) {
                    Arrays.fill(radius,cornerRadius);
                }
                // With no inner rectangle the shape is filled solid.
                outerShape = new RoundRectShape(radius,null,null);
                if (strokeWidth > 0) {
                    innerShape = new RoundRectShape(radius,null,null);
                }
                strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setStrokeWidth(strokeWidth);
                strokePaint.setColor(strokeColor);
            }

            // setChecked compares against the current false, so only a true attribute refreshes
            // the drawable state.
            boolean isChecked = tArray.getBoolean(R.styleable.ShapedImageView_checked,false);
            setChecked(isChecked);
            tArray.recycle();
        }

        // DST_IN reads only the source alpha, so the opaque black here acts as full coverage
        // wherever the shape is drawn.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColor(0xFF000000);
        paint.setXfermode(DST_IN_XFERMODE);

        // Each shape gets only the objects it uses later: a bitmap for SHAPE_SOURCE, and a path
        // and rect for oval and round rect.
        if (this.shapeType == SHAPE_SOURCE) {
            if (sourceDrawable != null &&
                    sourceDrawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) sourceDrawable).getBitmap();
            }
        } else if (this.shapeType == SHAPE_OVAL || this.shapeType == SHAPE_ROUND_RECT) {
            clipPath = new Path();
            clipRect = new RectF();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatioEnabled && aspectRatio > 0) {
            int measuredWidth = getMeasuredWidth();
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            if(widthMode == MeasureSpec.AT_MOST && widthSize > measuredWidth) {
                measuredWidth = widthSize;
            }
            int measuredHeight = (int) (measuredWidth * aspectRatio);
            setMeasuredDimension(measuredWidth, resolveSizeAndState(measuredHeight, heightMeasureSpec, 0));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Shapes are resized only when the bounds change; RoundRectShape rebuilds its outline for
        // the new size.
        if(changed) {
            if (this.shapeType == SHAPE_ROUND_RECT || this.shapeType == SHAPE_RECTANGLE) {
                outerShape.resize(getWidth(),getHeight());
                if (innerShape != null) {
                    // The stroke shape shrinks by the stroke width and is later drawn shifted by
                    // half of it. A 100 by 80 view with a 2 px stroke gets a 98 by 78 shape from
                    // (1,1), so the centred stroke's outer edge meets the view's edge.
                    innerShape.resize(getWidth() - strokeWidth, getHeight()-strokeWidth);
                }
            } else if (this.shapeType == SHAPE_OVAL) {
                clipPath.reset();
                // For an oval the radius becomes half the shorter side: a 120 by 80 view gets a
                // circle of radius 40 centred at (60,40).
                cornerRadius = Math.min(getWidth(), getHeight()) / 2f;
                clipRect.set(0, 0, getWidth(), getHeight());
                // The two rectangles wind in opposite directions and cancel under the path's
                // default winding fill. That leaves the clockwise circle as the filled area.
                clipPath.addRect(clipRect, Path.Direction.CW);
                clipPath.addRect(clipRect, Path.Direction.CCW);
                clipPath.addCircle(getWidth()/2f, getHeight()/2f, cornerRadius, Path.Direction.CW);
            }
            if (foregroundDrawable != null) {
                foregroundDrawable.setBounds(0, 0, getWidth(), getHeight());
            }
            if(stateDrawable != null && stateMaskEnabled) {
                stateDrawable.setBounds(0, 0, getWidth(), getHeight());
            }
        }
    }
    public void setStateMaskEnable(boolean isEnabled){
        stateMaskEnabled = isEnabled;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws only when setState reports a change, so the overlay follows pressed or checked
        // states without extra frames.
        if(stateDrawable != null && stateDrawable.isStateful() && stateMaskEnabled) {
            boolean changed = stateDrawable.setState(getDrawableState());
            if (changed) {
                invalidate();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The count is read before save, so restoreToCount also undoes the stroke translate below.
        int sc = canvas.getSaveCount();
        canvas.save();
        super.onDraw(canvas);
        if (shapeType == SHAPE_SOURCE) {
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
            }
            if (foregroundDrawable != null) {
                foregroundDrawable.draw(canvas);
            }
        } else if (shapeType == SHAPE_ROUND_RECT || shapeType == SHAPE_RECTANGLE) {
            // A zero radius skips both mask and stroke, so a round rect left at its defaults shows
            // the image unshaped.
            if (cornerRadius > 0) {
                outerShape.draw(canvas,paint);

                if (innerShape != null) {
                    canvas.translate(strokeWidth/2, strokeWidth/2);
                    innerShape.draw(canvas, strokePaint);
                }
            }
        } else if (shapeType == SHAPE_OVAL) {
            canvas.drawPath(clipPath, paint);
        }
        // Watermark and state overlay are drawn after the mask with their own paints, so the shape
        // does not mask them.
        if(showWaterMark && watermarkDrawable != null) {
            watermarkDrawable.draw(canvas);
        }
        if(stateDrawable != null && stateMaskEnabled){
            stateDrawable.draw(canvas);
        }

        canvas.restoreToCount(sc);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so state_checked can be merged in.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
    @Override
    public void setChecked(boolean checked) {
        // Does nothing when the value is unchanged, so drawable state refreshes only on a real
        // change.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }
    public void setShowWaterMark(boolean isShow)
    {
        // Does not redraw by itself; the change shows on the next draw.
        showWaterMark = isShow;
    }
    public void setWaterMarkDrawable(int resId)
    {
        // The bounds match those applied to an XML watermark, and postInvalidate schedules the
        // redraw.
        if(waterMarkResId!=resId) {
            waterMarkResId = resId;
            watermarkDrawable = getResources().getDrawable(resId);
            watermarkDrawable.setBounds(-1, -1, watermarkDrawable.getIntrinsicWidth() - 1, watermarkDrawable.getIntrinsicHeight() - 1);
            postInvalidate();
        }
    }
    @Override
    public boolean isChecked() {
        return checked;
    }
    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
