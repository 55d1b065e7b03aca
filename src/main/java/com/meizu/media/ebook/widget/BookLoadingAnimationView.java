/*
 * Draws an animated loading icon: a rounded frame split by a vertical spine, with four horizontal
 * lines on each side that grow left to right in a staggered wave. One ValueAnimator, started from
 * the constructor, drives two integer ranges that an update listener turns into eight line end
 * points and then redraws. onDraw reads those end points with fixed pixel coordinates that are not
 * scaled by density. Window and view visibility changes cancel and restart the animator, so it
 * only runs while the view can be seen.
 */
package com.meizu.media.ebook.widget;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class BookLoadingAnimationView extends View {

	/**
	 * Stroke for the rounded frame and the spine; created 5 px wide in init.
	 */
	private Paint framePaint;
	/**
	 * One paint per line, so color and width can be set per line, though both setters give every
	 * paint the same value.
	 */
	private Paint leftLine1Paint, leftLine2Paint, leftLine3Paint ,leftLine4Paint;
	private Paint rightLine1Paint, rightLine2Paint, rightLine3Paint ,rightLine4Paint;

	// End x of the left column's lines.
	private int leftEnd1;
	/**
	 * Lines start at x=20, and these ends are clamped to 71, which stays left of the spine at
	 * x=87.
	 */
	private int leftEnd2;
	private int leftEnd3;
	private int leftEnd4;
	
	// End x of the right column's lines.
	private int rightEnd1;
	/**
	 * Lines start at x=105, and these ends are clamped to 156, so both columns share the same 51
	 * px maximum length.
	 */
	private int rightEnd2;
	private int rightEnd3;
	private int rightEnd4;
	
	// Animator.
	private ValueAnimator animator;

	public BookLoadingAnimationView(Context context) {
		this(context, null);
	}

	public BookLoadingAnimationView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BookLoadingAnimationView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	/**
	 * Runs from the constructor, so paints exist and the animation is already running before the
	 * first draw.
	 */
	public void init() {
		framePaint = createPaint(5);

		leftLine1Paint = createPaint(6);
		leftLine2Paint = createPaint(6);
		leftLine3Paint = createPaint(6);
		leftLine4Paint = createPaint(6);
		rightLine1Paint = createPaint(6);
		rightLine2Paint = createPaint(6);
		rightLine3Paint = createPaint(6);
		rightLine4Paint = createPaint(6);
		
		initAnimation();
	}
	
	/**
	 * Every paint starts gray, anti-aliased and stroke-only; only the width differs between the
	 * frame and the lines.
	 */
	public Paint createPaint(float width) {
		Paint paint = new Paint();
		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(width);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		return paint;
	}
	
	/**
	 * Applies one color to all nine paints, then invalidates so the change shows without waiting
	 * for the next animation frame.
	 */
	public void setPaintColor(int color) {
		if (framePaint != null) {
			framePaint.setColor(color);
		}
		
		if (leftLine1Paint != null) {
			leftLine1Paint.setColor(color);
		}
		if (leftLine2Paint != null) {
			leftLine2Paint.setColor(color);
		}
		if (leftLine3Paint != null) {
			leftLine3Paint.setColor(color);
		}
		if (leftLine4Paint != null) {
			leftLine4Paint.setColor(color);
		}
		
		if (rightLine1Paint != null) {
			rightLine1Paint.setColor(color);
		}
		if (rightLine2Paint != null) {
			rightLine2Paint.setColor(color);
		}
		if (rightLine3Paint != null) {
			rightLine3Paint.setColor(color);
		}
		if (rightLine4Paint != null) {
			rightLine4Paint.setColor(color);
		}
		
		invalidate();
	}
	
    /**
     * Replaces both the frame width (initially 5) and the line width (initially 6) with the same
     * value.
     */
    public void setPaintStrokeWidth(float width) {
    	if (framePaint != null) {
    		framePaint.setStrokeWidth(width);
		}
    	
		if (leftLine1Paint != null) {
			leftLine1Paint.setStrokeWidth(width);
		}
		if (leftLine2Paint != null) {
			leftLine2Paint.setStrokeWidth(width);
		}
		if (leftLine3Paint != null) {
			leftLine3Paint.setStrokeWidth(width);
		}
		if (leftLine4Paint != null) {
			leftLine4Paint.setStrokeWidth(width);
		}
		
		if (rightLine1Paint != null) {
			rightLine1Paint.setStrokeWidth(width);
		}
		if (rightLine2Paint != null) {
			rightLine2Paint.setStrokeWidth(width);
		}
		if (rightLine3Paint != null) {
			rightLine3Paint.setStrokeWidth(width);
		}
		if (rightLine4Paint != null) {
			rightLine4Paint.setStrokeWidth(width);
		}
		
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// The frame spans 169 by 124 px, so the view needs at least about 180 by 135 px to show it
		// without clipping.
		RectF rectF = new RectF(5, 5, 174, 129);
		canvas.drawRoundRect(rectF, 6, 6, framePaint);
		canvas.drawLine(87, 5, 87, 129, framePaint);
		
		// Left.
		canvas.drawLine(20, 30, leftEnd1, 30, leftLine1Paint);
		// Rows sit at y=30, 55, 78 and 104; each line's end comes from the animator listener.
		canvas.drawLine(20, 55, leftEnd2, 55, leftLine2Paint);
		canvas.drawLine(20, 78, leftEnd3, 78, leftLine3Paint);
		canvas.drawLine(20, 104, leftEnd4, 104, leftLine4Paint);
		
		// Right.
		canvas.drawLine(105, 30, rightEnd1, 30, rightLine1Paint);
		canvas.drawLine(105, 55, rightEnd2, 55, rightLine2Paint);
		canvas.drawLine(105, 78, rightEnd3, 78, rightLine3Paint);
		canvas.drawLine(105, 104, rightEnd4, 104, rightLine4Paint);
	}
	
	/**
	 * Over 800 ms, linearly and on endless restart, leftLength runs from 20 to 120 and rightLength
	 * from 105 to 205, each 100 px past its line's start.
	 */
	public void initAnimation() {
		animator = new ValueAnimator();
		PropertyValuesHolder leftLength = PropertyValuesHolder.ofInt("leftLength", 20, 120);
		PropertyValuesHolder rightLength = PropertyValuesHolder.ofInt("rightLength", 105, 205);
		animator.setValues(leftLength, rightLength);
		
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator va) {
				// The first line follows the animated value directly, and temp keeps its unclamped
				// offset before the clamp to 71.
				leftEnd1 = (Integer)va.getAnimatedValue("leftLength");
				int temp = leftEnd1 - 20;
				if (leftEnd1 > 71) {
					leftEnd1 = 71;
				}
				
				// LeftEnd2
				leftEnd2 = (int)(20 + 0.8f * temp);
				temp = leftEnd2 - 20;
				if (leftEnd2 > 71) {
					leftEnd2 = 71;
				}
				
				// LeftEnd3
				leftEnd3 = (int)(20 + 0.8f * temp);
				temp = leftEnd3 - 20;
				if (leftEnd3 > 71) {
					leftEnd3 = 71;
				}
				
				// LeftEnd4
				leftEnd4 = (int)(20 + 0.8f * temp);
				if (leftEnd4 > 71) {
					leftEnd4 = 71;
				}

				// Right.
				rightEnd1 = (Integer)va.getAnimatedValue("rightLength");
				// Same cascade as the left column, offset from 105 and clamped to 156; at the
				// cycle's end (205) all four right lines reach 156.
				temp = rightEnd1 - 105;
				if (rightEnd1 > 156) {
					rightEnd1 = 156;
				}
				
				// RightEnd2
				rightEnd2 = (int)(105 + 0.8f * temp);
				temp = rightEnd2 - 105;
				if (rightEnd2 > 156) {
					rightEnd2 = 156;
				}
				
				// RightEnd3
				rightEnd3 = (int)(105 + 0.8f * temp);
				temp = rightEnd3 - 105;
				if (rightEnd3 > 156) {
					rightEnd3 = 156;
				}
				
				// RightEnd4
				rightEnd4 = (int)(105 + 0.8f * temp);
				if (rightEnd4 > 156) {
					rightEnd4 = 156;
				}
				
				invalidate();
			}
		});
		
		// Duration and repeat settings are applied before start, so every cycle restarts from the
		// short lines.
		animator.setDuration(800);
		animator.setInterpolator(new LinearInterpolator());
		animator.setRepeatMode(ValueAnimator.RESTART);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.start();		
	}

	/**
	 * Cancels whenever the window is hidden, and restarts only if this view and its ancestors are
	 * shown and the animator is not already running.
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility != View.VISIBLE) {
			animator.cancel();
		} else {
			if (isShown() && !animator.isRunning()) {
				animator.start();
			}
		}
	}
	
	@Override
	public void setVisibility(int visibility) {
		// A direct visibility change also starts or cancels the animator; the isRunning check
		// avoids restarting a cycle already in progress.
		super.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			if (!animator.isRunning()) {
				animator.start();
			}
		} else if ((visibility == View.INVISIBLE) || (visibility == View.GONE)) {
			animator.cancel();
		}
	}
	
}
