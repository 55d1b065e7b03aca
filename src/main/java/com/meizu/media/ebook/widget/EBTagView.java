/*
 * Shows a single row of tag labels, fitting as many of the given strings as the measured width
 * allows and dropping the rest. init builds a fixed pool of ten TextViews once, styled from the
 * EBTagView attributes or dp defaults. setTags stores the strings and requests layout. Each
 * onMeasure pass then re-runs the fit, filling the first views in order and hiding the others. The
 * background setters restyle the existing children in place.
 */
package com.meizu.media.ebook.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.media.ebook.R;
import com.meizu.media.ebook.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class EBTagView extends LinearLayout {
    /**
     * Styling is resolved to pixels and ARGB values; a non-zero background resource id takes
     * precedence over the color.
     */
    int tagTextColor, tagBackgroundRes, tagBackgroundColor, tagPadding, tagMargin;
    float tagTextSize;

    LayoutParams tagLayoutParams;

    /**
     * Guards init so the pool is built only once, even though setTags calls init on every update.
     */
    boolean initialized = false;
    int contentWidth = 300;

    List<String> tags;

    List<TextView> tagViews;

    AttributeSet attrs;

    /**
     * This constructor builds no views, so the pool first appears when setTags calls init with the
     * still-null attrs.
     */
    public EBTagView(Context context) {
        super(context);
        tagBackgroundColor = Color.parseColor("#77E4E4E4");
        tags = new ArrayList<>();
        tagViews = new ArrayList<>();
    }

    public EBTagView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        tagBackgroundColor = Color.parseColor("#77E4E4E4");
        tags = new ArrayList<>();
        tagViews = new ArrayList<>();
        this.attrs = attrs;
        init(attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Re-fits the tags on every measure pass against the width the parent offers, so a resize
        // can show more or fewer of them.
        contentWidth = layoutTags(widthMeasureSpec);
    }

    public void init(AttributeSet attrs) {
        if(!initialized) {
            setOrientation(HORIZONTAL);

            // styleable indices: 0 background, 1 text size, 2 text color, 3 padding, 4 margin
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                    R.styleable.EBTagView);
            tagTextColor = typedArray.getColor(2
                    , Color.parseColor("#99000000"));
            tagTextSize = typedArray.getDimensionPixelSize(1
                    ,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                            getContext().getResources().getDisplayMetrics()));
            tagBackgroundRes = typedArray.getResourceId(0, 0);
            // Index 0 is read first as a resource id; only when it holds no resource is it read as
            // a color, and the translucent grey default stays otherwise.
            if(tagBackgroundRes == 0) {
                tagBackgroundColor = typedArray.getColor(0
                        , tagBackgroundColor);
            }
            tagPadding = typedArray.getDimensionPixelSize(3
                    , ScreenUtils.dp2Px(getContext(), 4));
            tagMargin = typedArray.getDimensionPixelSize(4
                    , ScreenUtils.dp2Px(getContext(), 4));
            typedArray.recycle();

            tagLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT
                    ,LayoutParams.WRAP_CONTENT);
            // Only a right margin is set, so the gap follows each tag, and layoutTags counts one
            // margin per tag, including the last.
            tagLayoutParams.setMargins(0, 0, tagMargin, 0);

            // Ten views are created up front, so at most ten tags are ever shown.
            for (int i = 0; i < 10; i ++) {
                TextView tagView = new TextView(getContext());
                if(tagBackgroundRes != 0) {
                    tagView.setBackgroundResource(tagBackgroundRes);
                } else {
                    tagView.setBackgroundColor(tagBackgroundColor);
                }
                tagView.setPadding(tagPadding, tagPadding, tagPadding, tagPadding);
                tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tagTextSize);
                tagView.setMaxLines(1);
                tagView.setTextColor(tagTextColor);
                tagViews.add(tagView);
                addView(tagView, tagLayoutParams);
            }
            initialized = true;
        }
    }

    /**
     * Greedy fit: the cost of each tag (text width, plus padding on both sides, plus the margin)
     * is added until the total exceeds the spec size; that tag is then dropped and the loop stops.
     * Example: size 200, padding 4, margin 4, text widths 50, 60 and 80 give costs 62, 72 and 92
     * and totals 62, 134 and 226. Since 226 exceeds 200, two tags show and 134 is returned.
     */
    private int layoutTags(int widthMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int currentLineWidth = 0;
        List<String> showTags = new ArrayList<>();
        for(String tag : tags) {
            // All tag views share one text size, so the first view's paint measures every string.
            int textWidth = (int)tagViews.get(0).getPaint().measureText(tag);
            currentLineWidth += (textWidth + tagPadding * 2 + tagMargin);
            showTags.add(tag);
            if(currentLineWidth > maxWidth) {
                currentLineWidth -= (textWidth + tagPadding * 2 + tagMargin);
                showTags.remove(showTags.size() - 1);
                break;
            }
        }
        // Leaves the full list intact, so a later pass with more width can show dropped tags.
        int titleIndex = 0;
        for (TextView view : tagViews) {
            if(showTags.size() > titleIndex) {
                view.setVisibility(VISIBLE);
                view.setText(showTags.get(titleIndex));
            } else {
                view.setVisibility(GONE);
            }
            titleIndex++;
        }
        return currentLineWidth;
    }

    /**
     * Clearing the resource id makes a later first init use this color; every current child is
     * recolored now.
     */
    public void setTagBackgroudColor(@ColorInt int color) {
        tagBackgroundRes = 0;
        tagBackgroundColor = color;
        int count = getChildCount();
        for(int i = 0; i < count; i++) {
            getChildAt(i).setBackgroundColor(tagBackgroundColor);
        }
    }

    public void setTagBackgroudDrawable(@DrawableRes int resId) {
        tagBackgroundRes = resId;
        int count = getChildCount();
        for(int i = 0; i < count; i++) {
            getChildAt(i).setBackgroundResource(tagBackgroundRes);
        }
    }

    /**
     * init runs first so that a view built without attributes has its pool before the tags are
     * measured.
     */
    public void setTags(@NonNull List<String> newTags) {
        init(attrs);
        tags = newTags;
        requestLayout();
    }
}
