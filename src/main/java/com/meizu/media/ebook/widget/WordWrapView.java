/*
 * Lays out short text tags from left to right and wraps to a new line when the next tag does not
 * fit. setData replaces the children with styled TextViews built from non-empty strings. onMeasure
 * then pads and measures each one and counts lines for the height, and onLayout places them row by
 * row, ellipsizing any tag wider than the view. An optional anchor view vertically centres the
 * tags against its measured height.
 */
package com.meizu.media.ebook.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.media.ebook.R;

public class WordWrapView extends ViewGroup {
    private int verticalTextPadding;
    private int horizontalTextPadding;
    private int verticalItemPadding;
    private int horizontalItemPadding;
    /**
     * Vertical shift that centres a tag against anchorView; it is set during onLayout.
     */
    private int anchorOffsetY;
    private View anchorView;


    public WordWrapView(Context context) {
        super(context);
        loadDimensions();
    }

    public WordWrapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadDimensions();
    }

    public WordWrapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadDimensions();
    }

    private void loadDimensions() {
        horizontalTextPadding = getContext().getResources().getDimensionPixelSize(R.dimen.word_wrap_text_padding_hor);
        verticalTextPadding = getContext().getResources().getDimensionPixelSize(R.dimen.word_wrap_text_padding_vertical);
        horizontalItemPadding = getContext().getResources().getDimensionPixelSize(R.dimen.word_wrap_item_padding_hor);
        verticalItemPadding = getContext().getResources().getDimensionPixelSize(R.dimen.word_wrap_item_padding_vertical);
    }

    public void setData(int maxItem, String ... content){
        setData(maxItem, null, content);
    }

    /**
     * An empty content array leaves the existing children and anchor untouched. A maxItem of -1
     * means no limit; otherwise only non-empty strings are counted, so with maxItem 2 and content
     * {"a", "", "b", "c"} the tags a and b are added.
     */
    public void setData(int maxItem, View anchor, String... content) {
        int index = 0;
        if (content.length > 0) {
            removeAllViews();
            for (String s : content) {
                if (TextUtils.isEmpty(s)) {
                    continue;
                }
                index++;
                TextView tv = new TextView(getContext());
                tv.setText(s);
                tv.setTextColor(getResources().getColor(R.color.text_color_black_50));
                tv.setTextSize(12);
                tv.setBackgroundResource(R.drawable.book_detail_tags_bg);
                addView(tv);
                if (maxItem != -1 && index >= maxItem){
                    break;
                }
            }
            anchorView = anchor;
        }
    }

    public void setData(String... content) {
        setData(-1, content);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int lineCount = 1;
        int layoutWidth = 0;
        int width = r - l;
        int anchorHeight = 0;
        if (anchorView != null) {
            anchorHeight = anchorView.getMeasuredHeight();
        }

        for (int i = 0; i < count; i++) {
            // The cast to TextView holds because setData only adds TextViews.
            TextView child = (TextView) getChildAt(i);
            int cWidth = child.getMeasuredWidth();
            int cHeight = child.getMeasuredHeight();
            if (anchorHeight != 0){
                // With an anchor of height 60 and a tag of height 40, the offset is (60 - 40) / 2
                // = 10 pixels down.
                anchorOffsetY = (anchorHeight - cHeight) / 2;
            }
            int realWidth = 0;
            // A tag wider than the view is cut with an end ellipsis to fit the width minus
            // horizontalTextPadding, and is then treated as exactly the view width.
            if (cWidth > width) {
                CharSequence ellipsis = TextUtils.ellipsize(child.getText(), child.getPaint(), width - horizontalTextPadding, TextUtils.TruncateAt.END);
                child.setText(ellipsis);
                cWidth = width;
            }

            realWidth = cWidth + verticalItemPadding;
            layoutWidth += realWidth;
            // The first tag never wraps; a later tag that overflows starts a new line, with
            // layoutWidth reset to horizontalItemPadding plus its own width.
            if (layoutWidth > width && i != 0) {
                lineCount++;
                layoutWidth = horizontalItemPadding + cWidth;
            }

            int bottom = (cHeight + verticalItemPadding) * lineCount;
            child.layout(layoutWidth - cWidth - horizontalItemPadding, bottom - cHeight - verticalItemPadding + anchorOffsetY, layoutWidth - horizontalItemPadding, bottom - verticalItemPadding + anchorOffsetY);
        }
    }


    @Override
    protected void onMeasure(int width, int height) {
        int layoutWidth = 0;

        int lineCount = 1;
        int totalHeight = 0;
        int maxWidth = MeasureSpec.getSize(width);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.setPadding(horizontalTextPadding, verticalTextPadding, horizontalTextPadding, verticalTextPadding);
            // measure(0, 0) passes an UNSPECIFIED spec, so each tag reports its natural size,
            // including the padding just set.
            child.measure(0, 0);
            int cWidth = child.getMeasuredWidth();
            int cHeight = child.getMeasuredHeight();
            int nextWidth = layoutWidth + (verticalItemPadding + cWidth);
            if (nextWidth > maxWidth) {
                lineCount++;
                layoutWidth = horizontalItemPadding + cWidth;
            } else {
                layoutWidth = nextWidth;
            }
            // The height uses the last child's height for every line; with no children it stays 0.
            totalHeight = lineCount * (verticalItemPadding + cHeight);
        }
        setMeasuredDimension(maxWidth, totalHeight);
    }
}
