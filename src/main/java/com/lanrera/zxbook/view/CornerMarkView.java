/*
 * Draws a badge: a rounded rectangle filled with a diagonal two-colour gradient, with optional
 * text on top. The constructor reads colours, text, text size and four separate corner radii from
 * XML attributes. onSizeChanged builds the outline path and the gradient for the current size, and
 * onDraw fills that path and then draws the text. setTip and setGradientType change this state at
 * runtime and request a redraw.
 */
package com.lanrera.zxbook.view;

import com.lanrera.zxbook.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.utils.ResourceUtils;
import com.lanrera.zxbook.utils.StringUtils;

/**
 * 标签view
 */
public class CornerMarkView extends View {
    private String tip;
    /**
     * A value of -1 means the text is centred horizontally; any other value is used as the x
     * offset of the text.
     */
    private float tipLeftMargin = -1;
    /**
     * Created on the first size change and reused after that, so it always spans the whole view.
     */
    private RectF bounds;
    private Paint fillPaint, textPaint;
    private Shader gradient;//渐变
    private int startColor;//起始颜色
    private int endColor;//结束颜色
    private Path path;//路径
    /**
     * Reused buffer that getTextBounds fills on each draw, so no Rect is allocated while drawing.
     */
    private Rect textBounds;


    private float topLeftRadius;
    private float topRightRadius;
    private float bottomLeftRadius;
    private float bottomRightRadius;

    public CornerMarkView(Context context) {
        this(context, null);
    }

    public CornerMarkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors chain into this one, so initAttributes runs for every instance
     * before any layout or draw callback uses the paints and path.
     */
    public CornerMarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * 初始化属性
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Zx_CornerMarkView);

        //获取起始和结束颜色
        startColor = array.getColor(R.styleable.Zx_CornerMarkView_startColor,
                ResourceUtils.getColor(R.color.zx_color_gradient_red_start));
        endColor = array.getColor(R.styleable.Zx_CornerMarkView_endColor,
                ResourceUtils.getColor(R.color.zx_color_gradient_red_end));

        tip = array.getString(R.styleable.Zx_CornerMarkView_tip);
        int tipColor = array.getColor(R.styleable.Zx_CornerMarkView_tipColor,
                ResourceUtils.getColor(R.color.zx_color_white_100));
        float tipTextSize = array.getDimension(R.styleable.Zx_CornerMarkView_tipSize,
                ResourceUtils.getDimension(R.dimen.zx_distance_10));

        // The corners have different defaults, and bottom-left defaults to 0, which gives an
        // asymmetric tag shape unless XML overrides it.
        topLeftRadius = array.getDimension(R.styleable.Zx_CornerMarkView_cornerMarkTopLeftRadius,
                ResourceUtils.getDimension(R.dimen.zx_distance_4));
        topRightRadius = array.getDimension(R.styleable.Zx_CornerMarkView_cornerMarkTopRightRadius,
                ResourceUtils.getDimension(R.dimen.zx_distance_2));
        bottomLeftRadius = array.getDimension(R.styleable.Zx_CornerMarkView_cornerMarkBottomLeftRadius, 0f);
        bottomRightRadius = array.getDimension(R.styleable.Zx_CornerMarkView_cornerMarkBottomRightRadius,
                ResourceUtils.getDimension(R.dimen.zx_distance_14));
        // All values are read before this call, because the TypedArray must not be used after it
        // is recycled.
        array.recycle();

        //填充
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        path = new Path();
        //标签
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(tipTextSize);
        textPaint.setColor(tipColor);
        textBounds = new Rect();
    }

    /**
     * 设置文字
     */
    public void setTip(String tip) {
        this.tip = tip;
        // Non-empty text switches from centring to a fixed left margin. Nothing resets the margin
        // to -1, so later tips are not centred again.
        if (!StringUtils.isEmpty(this.tip)) {
            setTipLeftMargin(ResourceUtils.getDimension(R.dimen.zx_distance_4));
        }
        invalidate();
    }

    /**
     * 设置文本的左边距
     */
    private void setTipLeftMargin(float tipLeftMargin) {
        this.tipLeftMargin = tipLeftMargin;
    }

    /**
     * 设置渐变类型
     */
    public void setGradientType(String type) {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        // Matching is case-insensitive against the enum names, so "blue" selects BLUE. An unknown
        // name keeps the current colours but still rebuilds the gradient.
        type = type.toUpperCase();
        if (GradientType.RED.name().equals(type)) {
            startColor = ResourceUtils.getColor(R.color.zx_color_gradient_red_start);
            endColor = ResourceUtils.getColor(R.color.zx_color_gradient_red_end);
        } else if (GradientType.BLUE.name().equals(type)) {
            startColor = ResourceUtils.getColor(R.color.zx_color_gradient_blue_start);
            endColor = ResourceUtils.getColor(R.color.zx_color_gradient_blue_end);
        } else if (GradientType.PURPLE.name().equals(type)) {
            startColor = ResourceUtils.getColor(R.color.zx_color_gradient_purple_start);
            endColor = ResourceUtils.getColor(R.color.zx_color_gradient_purple_end);
        }

        // The gradient runs from the top-left corner to the bottom-right corner of the view's
        // current size.
        gradient = new LinearGradient(0, 0, getWidth(), getHeight(),
                startColor, endColor, Shader.TileMode.CLAMP);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Logger.d("CornerMarkView", "CornerMarkView---onSizeChanged() called with: w = [" + w + "], h = [" + h + "], oldw = [" + oldw + "], oldh = [" + oldh + "]");
        super.onSizeChanged(w, h, oldw, oldh);
        if (bounds == null) {
            bounds = new RectF();
        }

        bounds.left = 0;
        bounds.top = 0;
        bounds.right = w;
        bounds.bottom = h;

        // addRoundRect takes an x and y radius for each corner, in the order top-left, top-right,
        // bottom-right, bottom-left. Equal pairs give circular corners.
        float[] radius = new float[]{topLeftRadius, topLeftRadius,
                topRightRadius, topRightRadius,
                bottomRightRadius, bottomRightRadius,
                bottomLeftRadius, bottomLeftRadius};

        //设置路径
        path.reset();
        // The path is rebuilt on each size change so the corners follow the new bounds.
        path.addRoundRect(bounds, radius, Path.Direction.CW);

        gradient = new LinearGradient(0, 0, w, h,
                startColor, endColor, Shader.TileMode.CLAMP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The fill is drawn first so the text paints on top of it.
        drawFill(canvas);
        drawTip(canvas);
    }

    /**
     * 绘制填充
     */
    private void drawFill(Canvas canvas) {
        fillPaint.setShader(gradient);
        canvas.drawPath(path, fillPaint);
    }

    /**
     * 绘制提示
     */
    private void drawTip(Canvas canvas) {
        if (TextUtils.isEmpty(tip)) {
            return;
        }

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        //文字的宽高
        textPaint.getTextBounds(tip, 0, tip.length(), textBounds);
        // Text bounds are relative to the baseline, so top is usually negative. The width and
        // height come from these differences.
        int w = textBounds.right - textBounds.left;
        int h = textBounds.bottom - textBounds.top;
        //文字起始位置
        float x;
        if (tipLeftMargin == -1) {
            // Example: a width of 60 and a text width of 30 give x = 15.
            x = (width - w) / 2f;
        } else {
            x = tipLeftMargin;
        }
        // This centres the text's ink box vertically. Example: with a height of 20, a top of -8
        // and a bottom of 2 (so h = 10), y = 15 - 2 = 13, and the glyphs span from 5 to 15.
        float y = (height + h) / 2f - textBounds.bottom;
        canvas.drawText(tip, x, y, textPaint);
    }

    /**
     * 渐变类型
     */
    public enum GradientType {
        RED,//红色
        BLUE,//蓝色
        PURPLE//紫色
    }
}
