/*
 * A RelativeLayout that paints a row of day labels ("N天") as rounded boxes spread evenly across
 * its padded width. Days before the current one are filled, the current day gets a highlighted
 * box, and later days get gray outlines. setIndex stores the current day and can start a frame
 * countdown that hides the child award view. onLayout computes the slot width, the text baseline
 * and the award anchor, and hands them to that view. Each onDraw pass paints the boxes, steps the
 * countdown and invalidates itself; at step one it reveals the award with a fade plus either a
 * slide or a scale.
 */
package com.meizu.media.ebook.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;

import com.meizu.common.interpolator.PathInterpolatorCompat;
import com.meizu.media.ebook.R;

public class SignInProgressBar extends RelativeLayout {
    private Context context;

    /**
     * Must stay above zero, because onLayout divides the padded width by it to get each day's slot
     * width.
     */
    private int dayCount = 7;
    /**
     * One-based current day: day N is painted in slot N-1. A value equal to dayCount marks the
     * last day, which centers the award and picks the scale-in animation.
     */
    private int currentIndex = 0;

    /**
     * Frame countdown set to animationFrames by setIndex and lowered by one per onDraw pass; zero
     * means no animation is running.
     */
    private int animationStep = 0;
    private final float animationFrames = 25;

    private int textMargin = 0;

    private int highlightColor;
    private int itemWidth;
    SignInAwardView awardView;
    RelativeLayout.LayoutParams layoutParams;
    int textY;

    /**
     * Computed during field initialization, which runs after the super constructor returns, so
     * getContext() is already available.
     */
    private float density = getContext().getResources().getDisplayMetrics().density;
    private Paint paint;
    private String label;
    float centerX;
    Typeface typeface;

    public SignInProgressBar(Context context) {
        super(context);
        init(context, null, 0);
    }

    public SignInProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public SignInProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;

        // Load attributes (indices into R.styleable.SignInProgressBar)
        if (attrs != null) {
            final TypedArray array = getContext().obtainStyledAttributes(attrs,
                    R.styleable.SignInProgressBar);

            // Attributes are read by their position in the styleable array, so reordering the
            // attribute declaration changes what each call returns.
            currentIndex = array.getInteger(4, currentIndex);

            dayCount = array.getInteger(3, dayCount);

            // Set only inside this branch, so a view built from code without attributes keeps the
            // int default 0, which is a transparent color.
            highlightColor = array.getColor(5, Color.BLACK);
            array.recycle();
        }

        textMargin=(int) context.getResources().getDimension(R.dimen.sign_progress_text_margin);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        paint.setTypeface(typeface);

        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        awardView = new SignInAwardView(context);
        awardView.setLayoutParams(layoutParams);
        addView(awardView);
        // ViewGroups skip onDraw by default; without this call none of the day boxes would be
        // painted.
        setWillNotDraw(false);
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int dayIndex=currentIndex-1;
        //Highlighted section
        canvas.save();
        paint.setTextSize(12 * density);
        final String text1 = (dayIndex+1) + "天";
        // Centers the label inside the first slot; adding itemWidth * dayIndex moves it into the
        // current slot. For example, with padding 10, itemWidth 100 and a text width of 30, left1
        // is 45, so day 3 starts its text at 245.
        int left1 = SignInProgressBar.this.getPaddingLeft() + (itemWidth - (int)paint.measureText(text1)) / 2;
        RectF oRect1 = new RectF(left1 + itemWidth * dayIndex - textMargin, textY - textMargin + 5,
                left1 + itemWidth * dayIndex + paint.measureText(text1) + textMargin,
                textY + textMargin + measureTextHeight(paint) - 5);
        // The clip keeps the growing circle and the box inside the current day's rectangle.
        canvas.clipRect(oRect1);

        // Growing fill circle while animating
        paint.setColor(highlightColor);
        paint.setStyle(Paint.Style.FILL);

       // The radius is (itemWidth/2) * (25 - step) / 25. At step 25 it is 0 and at step 2 it is
       // 23/25 of half a slot, so the circle grows as the countdown falls.
       if(animationStep>1){
            canvas.drawCircle(oRect1.centerX(), oRect1.centerY(),
                    (itemWidth / 2f) * ((animationFrames - animationStep) / animationFrames), paint);
        }
        // Highlighted section background
        Rect bounds = new Rect((int)oRect1.left,(int)oRect1.top,(int)oRect1.right,(int)oRect1.bottom);
        // While the step is above 5, a gray outline is drawn over the circle. The last five steps
        // and the idle state draw the solid highlight box.
        if (animationStep <=5) {
            paint.setColor(highlightColor);
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setColor(Color.rgb(198, 198, 198));

            paint.setStyle(Paint.Style.STROKE);
        }

        canvas.drawRoundRect(oRect1, 5,5, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        // The baseline sits one text size below textY, matching the box whose top edge is near
        // textY.
        canvas.drawText(text1,dayIndex* itemWidth+left1,textY + paint.getTextSize(), paint);

        canvas.restore();

        //Days not yet reached
        float widthPixels;
        paint.setTextSize(12 * density);

        paint.setStrokeWidth(1);
        // Covers days currentIndex+1 through dayCount, which are drawn as gray outlines with black
        // text.
        for (int i2 = currentIndex; i2 < dayCount; i2++) {

            final String text2 = (i2+1) + "天";
            int left2 = SignInProgressBar.this.getPaddingLeft() + (itemWidth - (int)paint.measureText(text2)) / 2;

            paint.setColor(Color.rgb(198, 198, 198));

            RectF oRect2 = new RectF(left2 + (itemWidth*i2) - textMargin, textY - textMargin + 5,
                    left2 + (itemWidth*i2) + paint.measureText(text2) + textMargin,
                    textY + textMargin + measureTextHeight(paint) - 5);
            paint.setColor(Color.rgb(198, 198, 198));
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(oRect2,5,5,paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            if(i2==currentIndex-1){
                paint.setColor(Color.WHITE);
            }
            canvas.drawText(text2,left2+  (itemWidth*i2),textY + paint.getTextSize(), paint);

        }
        paint.setStyle(Paint.Style.FILL);

        //already arrived
        for(int i3 = 0; i3 <currentIndex-1; i3++){
            // Covers days 1 through currentIndex-1, which are drawn as filled highlight boxes with
            // white text.
            final String text3 = (i3+1) + "天";
            int left3 = SignInProgressBar.this.getPaddingLeft() + (itemWidth - (int)paint.measureText(text3)) / 2;
            paint.setColor(highlightColor);
            widthPixels=paint.measureText(text3);
            RectF oRect3 = new RectF(left3 + (itemWidth*i3)  - textMargin, textY - textMargin + 5,
                    left3 + (itemWidth*i3)+ widthPixels + textMargin ,textY + textMargin + measureTextHeight(paint)- 5);
            canvas.drawRoundRect(oRect3,5,5,paint);

            paint.setColor(Color.WHITE);

            canvas.drawText(text3,left3+  (itemWidth*i3),textY + paint.getTextSize(), paint);

        }

        int alpha = (int)(255 * ((50 - animationStep) / 50f));
        // In the layout editor the countdown is zeroed, so only the static state is shown and no
        // reveal runs.
        if(isInEditMode())
            animationStep = 0;

        if (animationStep > 0) {
            // The award is revealed once, on the pass where the countdown reaches 1, just before
            // it drops to 0.
            if(animationStep==1){
                boolean isLastDay = dayCount == currentIndex;
                if(isLastDay){
                    animateScaleIn();
                }else{
                    animateAppear();
                }
            }
            animationStep--;

            // Redrawing only the highlight rectangle schedules the next frame, so the countdown
            // advances one step per draw pass.
            if (bounds != null)
                invalidate(bounds);
        }
    }

    /**
     * Only stores values. The label and the new position reach the award view on the next onLayout
     * call.
     */
    public void setIndex(int position, boolean useAnimation,String text) {
        this.currentIndex = position;
        if (useAnimation)
            this.animationStep = (int)animationFrames;
        label = text;

        //Hide the award until the animation reveals it
        if(useAnimation){
            awardView.setVisibility(GONE);
        }

    }
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed,left,top,right,bottom);
        boolean last= (dayCount==currentIndex);
        // The integer slot width, for example (720 - 20 - 20) / 7 = 97.
        itemWidth = (this.getMeasuredWidth() - this.getPaddingLeft() -
                this.getPaddingRight()) / dayCount;
        if(last){
            centerX=getWidth()/2;
        }else{
            // The middle of the current day's slot. With padding 20, currentIndex 3 and itemWidth
            // 97, this is 20 + 291 - 48 = 263.
            centerX= getPaddingLeft() + (currentIndex * itemWidth) - (itemWidth/2);
        }
        // The label row starts 52dp below the top padding and leaves room above it for the award
        // view.
        textY =  (int)(density*52 + getPaddingTop());
        // The award is anchored textMargin plus 7dp above the label row, at the horizontal center
        // computed above.
        awardView.setData(label,last,highlightColor,(int)centerX,(int)(textY-textMargin-density*7));
        invalidate();
    }
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    /**
     * The icon's top-left corner is placed at (centerX, textY) at its intrinsic size; it is not
     * centered on that point.
     */
    protected void draw(Drawable icon, Canvas canvas, int centerX, int textY) {
        icon.setBounds(centerX, textY, centerX + icon.getIntrinsicWidth(),
                textY + icon.getIntrinsicHeight());
        icon.draw(canvas);
    }

    private int measureTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The line height from the font metrics, rounded up, plus 2 pixels.
        return (int)(Math.ceil(fm.descent - fm.ascent) + 2);
    }

    /**
     * Used for any day other than the last: a 250ms fade-in while the view slides up 27 pixels
     * with an overshoot over 500ms.
     */
    private void animateAppear(){
        awardView.setVisibility( VISIBLE );
        ObjectAnimator animator = ObjectAnimator.ofFloat( awardView, View.ALPHA,
                new float[] { 0f, 1f });
        animator.setInterpolator(new PathInterpolatorCompat(0.3f,0.0f, 0.7f, 1.0f));
        animator.setDuration(250);

        ObjectAnimator animatorY = ObjectAnimator.ofFloat(awardView,View.TRANSLATION_Y,
                new float[] {27,0});
        animatorY.setInterpolator(new OvershootInterpolator());
        animatorY.setDuration(500);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animator,animatorY);
        set.start();
    }

    /**
     * Used on the last day: a 250ms fade-in while the view scales from 0.85 to 1 on both axes over
     * 750ms.
     */
    private void animateScaleIn() {
        awardView.setVisibility( VISIBLE );
        ObjectAnimator animator = ObjectAnimator.ofFloat( awardView, View.ALPHA,
                new float[] { 0f, 1f });
        animator.setInterpolator(new PathInterpolatorCompat(0.3f,0.0f, 0.7f, 1.0f));
        animator.setDuration(250);

        ObjectAnimator animatorX = ObjectAnimator.ofFloat(awardView,View.SCALE_X,
                new float[] {0.85f,1f});

        ObjectAnimator animatorY = ObjectAnimator.ofFloat(awardView,View.SCALE_Y,
                new float[] {0.85f,1f});
        animatorX.setInterpolator(new PathInterpolatorCompat(0.3f,2.5f,0.25f,0.56f));
        animatorY.setInterpolator(new PathInterpolatorCompat(0.3f,2.5f,0.25f,0.56f));
        animatorX.setDuration(750);
        animatorY.setDuration(750);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animator,animatorX,animatorY);
        set.start();
    }
}
