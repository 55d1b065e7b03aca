/*
 * Draws a coloured rounded label with white text, placed over an anchor point by margins in a
 * RelativeLayout parent. setData stores the text, colour and anchor, then layoutText finds the
 * first number and measures it at the large size and the rest at the small size. onMeasure sizes
 * the view from that width and moves it so its bottom sits on the anchor, centred but kept inside
 * the parent. onDraw draws the label, then a downward arrow or two prize drawables, and the text
 * in up to three runs.
 */
package com.meizu.media.ebook.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.meizu.media.ebook.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignInAwardView extends View {

    /**
     * Field initialisers run before the constructor body, so density is ready for the arrow size
     * below and for init.
     */
    private float density = getContext().getResources().getDisplayMetrics().density;
    float smallTextSize;
    float horizontalPadding;
    float verticalPadding;
    float arrowWidth = 8 * density;
    float arrowHeight = 4 * density;
    Typeface typeface;
    /**
     * Taken once from getLayoutParams. The cast needs a RelativeLayout parent's params, and the
     * margins are written into this object and set back.
     */
    RelativeLayout.LayoutParams layoutParams;
    private Paint textPaint;
    float largeTextSize;
    /**
     * Width of the whole text as drawn, with the number at the large size; layoutText sets it.
     */
    private float textWidth = 0;
    private String text;
    private boolean hasPrizes;
    private int textColor;
    /**
     * How far the view was pushed sideways to stay inside the parent; the arrow moves back by this
     * much so it still points at the anchor.
     */
    private int offsetX;
    private int anchorX;
    private int anchorY;
    private float prefixWidth;
    private float numberWidth;
    private float suffixWidth;
    private float baseOffset = 0;
    private boolean hasNumber = false;
    /**
     * Index in text where the matched number begins; 0 when there is none.
     */
    private int numberStart = 0;
    private String numberText = null;


    private Drawable leftPrizeDrawable;
    private Drawable rightPrizeDrawable;

    public SignInAwardView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public SignInAwardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public SignInAwardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }


    private void init(Context context, AttributeSet attrs, int defStyle) {
        leftPrizeDrawable = getResources().getDrawable(R.drawable.sign_in_left_prize);
        rightPrizeDrawable = getResources().getDrawable(R.drawable.sign_in_right_prize);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Paddings and text sizes are dp values converted to pixels.
        horizontalPadding = 4.7f * density;
        verticalPadding = 1.5f * density;
        smallTextSize = 12 * density;
        largeTextSize = 16 * density;
        typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        textPaint.setTypeface(typeface);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Example: anchor 20 and a 100 px view give x -30, clamped to 0 with offsetX 30. The arrow
        // then sits at 50 - 30 = 20, over the anchor.
        float cx = getWidth() / 2 - offsetX;
        float rectY1 = 0;
        float rectX1 = 0;
        float textOffsetX = horizontalPadding;

        // With prizes, the label starts after the left prize and a 10 px gap, and the text starts
        // after that plus the padding.
        if (hasPrizes) {
            rectX1 = leftPrizeDrawable.getIntrinsicWidth() + 10;
            textOffsetX = textOffsetX + leftPrizeDrawable.getIntrinsicWidth() + 10;
        }
        textPaint.setTextSize(largeTextSize);
        // Label height uses the large size, so the number run fits and the small runs fit too.
        int textHeight = (int) (getTextHeight(textPaint) + verticalPadding * 2);
        // When the prize is taller than the label, the label moves down so both bottoms line up at
        // the prize height.
        if (hasPrizes && hasPrizes && leftPrizeDrawable.getIntrinsicHeight() > textHeight) {
            rectY1 = leftPrizeDrawable.getIntrinsicHeight() - textHeight;
        }
        // Baseline is approximated as the label top plus the large text size and the padding, less
        // one pixel.
        float textBaseline = rectY1 + textPaint.getTextSize() + verticalPadding - 1;
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);

        // Width is the measured text plus padding on both sides; the same paint fills both label
        // and arrow in textColor.
        RectF rect = new RectF(rectX1, rectY1, rectX1 + horizontalPadding * 2 + textWidth, rectY1 + textHeight);
        canvas.drawRoundRect(rect, 5, 5, textPaint);

        if (!hasPrizes) {
            Path mPath = new Path();
            // A triangle arrowWidth wide hangs arrowHeight below the label, with its tip down at
            // cx.
            mPath.moveTo(cx - arrowWidth / 2, rectY1 + textHeight);
            mPath.lineTo(cx, rectY1 + textHeight + arrowHeight);
            mPath.lineTo(cx + arrowWidth / 2, rectY1 + textHeight);
            mPath.lineTo(cx - arrowWidth / 2, rectY1 + textHeight);
            mPath.close();
            canvas.drawPath(mPath, textPaint);
        } else {
            draw(leftPrizeDrawable, canvas, 0, 0);
            // Aligns the right prize to the view's right edge.
            int rightPrizeWidth = getWidth() - rightPrizeDrawable.getIntrinsicWidth();
            draw(rightPrizeDrawable, canvas, rightPrizeWidth, 0);
        }

        textPaint.setColor(Color.WHITE);
        // The prefix is drawn small, then the number large at prefixWidth, then the suffix small
        // at prefixWidth + numberWidth.
        if (hasNumber) {
            if (numberStart != 0) {
                textPaint.setTextSize(smallTextSize);
                canvas.drawText(text.substring(0, numberStart), textOffsetX, textBaseline, textPaint);
            }
            textPaint.setTextSize(largeTextSize);
            canvas.drawText(text.substring(numberStart, numberStart + numberText.length()), textOffsetX + prefixWidth, textBaseline, textPaint);
            // The suffix test uses the number's start. When the number runs to the end, the
            // substring is empty and draws nothing.
            if (numberStart < text.length() - 1) {
                textPaint.setTextSize(smallTextSize);
                // The suffix is lifted by a quarter of the size difference: 48 and 36 px sizes at
                // density 3 lift it 3 px.
                canvas.drawText(text.substring(numberStart + numberText.length()), textOffsetX + prefixWidth + numberWidth, textBaseline - (largeTextSize - smallTextSize) / 4, textPaint);
            }
        } else {
            textPaint.setTextSize(smallTextSize);
            canvas.drawText(text, textOffsetX, textBaseline, textPaint);
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }

    private void updateLayoutParams() {
        if (layoutParams == null) {
            layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        }
        // Nothing is placed until layout params exist and there is text.
        if (layoutParams == null || TextUtils.isEmpty(text))
            return;

        final int measuredWidth = getMeasuredWidth();
        int parentWidth = ((View) getParent()).getWidth();
        // Centre on the anchor, then clamp to the parent. Anchor 380, width 100 and parent 400
        // give x 330 ending at 430, so x becomes 300 and offsetX -30.
        int xPos = anchorX - measuredWidth / 2;
        offsetX = 0;
        if (xPos < 0) {
            xPos = 0;
            offsetX = 0 - (anchorX - measuredWidth / 2);
        } else if (xPos + measuredWidth > parentWidth) {
            xPos = parentWidth - measuredWidth;
            offsetX = xPos - (anchorX - measuredWidth / 2);
        }
        layoutParams.leftMargin = xPos;
        final int measuredHeight = getMeasuredHeight();
        // The view ends at anchorY, where the arrow tip points.
        layoutParams.topMargin = anchorY - measuredHeight;
        setLayoutParams(layoutParams);
    }

    protected void draw(Drawable drawable, Canvas canvas, int x, int y) {
        // Places the drawable at its intrinsic size with its top-left corner at (x, y).
        drawable.setBounds(x, y, x + drawable.getIntrinsicWidth(),
                y + drawable.getIntrinsicHeight());
        drawable.draw(canvas);
    }

    private int getTextHeight(Paint textPaint) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Rounds the font's ascent-to-descent span up and adds 2 px: a span of 18.4 gives 21.
        return (int) (Math.ceil(fm.descent - fm.ascent) + 2);
    }

    public void setData(String text, boolean hasPrizes, int textColor, int anchorX, int anchorY) {
        // A new text, prize flag or anchor changes the size or the margins that onMeasure sets, so
        // it asks for a layout pass; the same data, handed on by each layout of SignInProgressBar,
        // does not.
        boolean changed = !TextUtils.equals(this.text, text) || this.hasPrizes != hasPrizes
                || this.anchorX != anchorX || this.anchorY != anchorY;
        this.text = text;
        this.hasPrizes = hasPrizes;
        // textColor does not affect size, so it is left out of the change test; layoutText's
        // invalidate still repaints it.
        this.textColor = textColor;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        layoutText();
        if (changed) {
            requestLayout();
        }
    }

    private void layoutText() {

        // Matches an optional sign, digits and an optional fraction, such as 5, -3 or 2.5. The
        // first match is the run drawn large.
        Pattern pattern = Pattern.compile("[-+]?[0-9]*\\.?[0-9]+");
        Matcher matcher = pattern.matcher(text);
        numberText = null;
        numberStart = 0;
        prefixWidth = 0;
        float totalSize = 0;
        hasNumber = false;
        textPaint.setTextSize(smallTextSize);
        // Without a number, the whole text is measured at the small size.
        float baseWidth = textPaint.measureText(text);
        if (matcher.find()) {
            hasNumber = true;
            numberText = matcher.group();
            numberStart = text.indexOf(numberText);
            if (numberStart >= 0 && numberStart < text.length()) {
                if (numberStart > 0) {
                    textPaint.setTextSize(smallTextSize);
                    prefixWidth = textPaint.measureText(text.substring(0, numberStart));
                    totalSize += prefixWidth;
                }
                textPaint.setTextSize(largeTextSize);
                // Example: for "Get 5 coins", "Get " and " coins" are measured small and "5"
                // large, and textWidth becomes their sum.
                numberWidth = textPaint.measureText(text.substring(numberStart, numberStart + numberText.length()));
                totalSize += numberWidth;
                if (numberStart < text.length() - 1) {
                    textPaint.setTextSize(smallTextSize);
                    suffixWidth = textPaint.measureText(text.substring(numberStart + numberText.length()));
                    totalSize += suffixWidth;
                }
                baseWidth = totalSize;
            }
        }
        textWidth = baseWidth;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (TextUtils.isEmpty(text)) {
            // A spec of 0 is UNSPECIFIED with size 0, so the view takes its suggested minimum size
            // and the margins are left as they were.
            super.onMeasure(0, 0);
        } else {
            // Width is text plus padding; with prizes it adds both prize widths and 20 px more.
            int widthSize = (int) (textWidth + horizontalPadding * 2);
            if (hasPrizes)
                widthSize = widthSize + leftPrizeDrawable.getIntrinsicWidth() + rightPrizeDrawable.getIntrinsicWidth() + 20;
            textPaint.setTextSize(largeTextSize);
            // Height is the label at the large size plus the arrow; with prizes it is at least the
            // left prize height plus the arrow.
            int heightSize = (int) (getTextHeight(textPaint) + verticalPadding * 2 + arrowHeight);
            if (hasPrizes)
                heightSize = (int) Math.max(heightSize, leftPrizeDrawable.getIntrinsicHeight() + arrowHeight);
            // View's default measuring takes the full size of an AT_MOST spec, so the computed
            // size is used whatever the parent offered.
            super.onMeasure(View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(heightSize, View.MeasureSpec.AT_MOST));
            // This runs after super.onMeasure, so the margins use the size just measured.
            updateLayoutParams();
        }
    }

}
