/*
 * Lays out string tags as single-line TextViews in wrapped rows and animates between showing every
 * row and only the first two. setTags builds the tag views, adds an optional toggle icon as the
 * last child and posts an immediate collapse. onMeasure computes the full and two-row heights, and
 * a ValueAnimator moves currentHeight between them. Each frame requests layout, so measure clips
 * the height and onLayout moves the icon with the bottom edge. Tag taps restyle the chosen tag and
 * notify every registered OnTagListener, and finished animations report the new state to them as
 * well.
 */
package com.lanrera.zxbook.book.bookstore.filter;

import com.lanrera.zxbook.R;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.zxbook.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 可折叠的tag view
 */
public class ExpandTagView extends FrameLayout {

    /**
     * Toggle animation length in milliseconds; the initial collapse from setTags uses 0 instead.
     */
    private final int animDuration = 400;
    // 展开收起标志的图片资源
    private int expandIconRes;
    // tag的字体设置
    private int textColor;
    /**
     * Colour of the selected tag; every other tag gets textColor back.
     */
    private int selectedTextColor;
    /**
     * Held in pixels and applied with COMPLEX_UNIT_PX, so the sp default from initAttributes is
     * not scaled a second time.
     */
    private float textSize;
    private int paddingV;
    private int paddingH;

    /**
     * tags and tagViews share indices: tagViews.get(i) shows tags.get(i) and reports i when
     * tapped.
     */
    private List<String> tags = new ArrayList<>();
    private List<TextView> tagViews = new ArrayList<>();
    /**
     * Null unless setTags ran with a non-empty list while expandable; when present it is always
     * the last child, which measure and layout rely on to skip it.
     */
    private ImageView expandIcon;
    /**
     * Both heights come from the latest onMeasure; collapseHeight is at most twice the last tag's
     * height.
     */
    private int fullHeight;
    private int collapseHeight;
    private int measuredWidth;
    /**
     * A set, so adding the same listener twice notifies it once; notification order is not
     * defined.
     */
    private Set<OnTagListener> listeners = new HashSet<>();
    private ValueAnimator animator;
    private int currentHeight; // 当前actual height
    /**
     * collapse sets expanded to true and expand sets it to false, and the icon's click handler
     * calls expand when it is true, so the flag tells which way the next tap animates.
     */
    private boolean expandable, expanded, showTextDrawable;
    /**
     * -1 means no tag is selected.
     */
    private int selectedPosition;

    public ExpandTagView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
        // MAX_VALUE keeps min(fullHeight, currentHeight) in onMeasure at the full height until an
        // animation frame stores a real value.
        currentHeight = Integer.MAX_VALUE;
        expanded = true;
        expandable = false;
        selectedPosition = -1;
        showTextDrawable = false;
    }

    public void addListener(OnTagListener listener) {
        listeners.add(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    private void notifyExpandChanged(boolean expand) {
        for (OnTagListener listener : listeners) {
            listener.onExpandChanged(expand);
        }
    }

    /**
     * Restyles before notifying so listeners see the new selection; tapping the already selected
     * tag skips the restyle but still notifies.
     */
    private void notifyTagSelected(int index) {
        setSelectedPosition(index);
        for (OnTagListener listener : listeners) {
            listener.onTagSelected(index);
        }
    }

    /**
     * Zero until the first measure pass.
     */
    public int getCollapseHeight() {
        return collapseHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() == GONE) {
                continue;
            }
            // Every visible child is measured, the icon included, so its width is known before
            // rows are computed.
            measureChildWithMargins(childView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
        // 不把展开收起标志计算进去
        int expandIconSize = 0;
        if (expandIcon != null) {
            expandIconSize = expandIcon.getMeasuredWidth();
        }

        // Rows wrap against the width minus the icon, leaving a column for it; the loop below
        // stops before the last child, which is the icon when one exists.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - expandIconSize;
        int lineHeight = 0;
        int maxHeight = getPaddingTop();
        int lineWidth = getPaddingLeft();

        int len = expandIcon != null ? childCount - 1 : childCount;
        for (int i = 0; i < len; i++) { // 不测量expandIcon的大小
            View child = getChildAt(i);
            // The first row adds the first tag's height and each wrapped row adds the height of
            // the tag that starts it, while lineHeight ends as the last tag's height.
            lineHeight = child.getMeasuredHeight();
            int w = child.getMeasuredWidth();
            if (i == 0) {
                maxHeight += lineHeight;
            }

            // 查看是否换行
            lineWidth += w;
            // Example: width spec 300, icon 20, no padding, five tags 100 wide and 30 high. Tags 0
            // and 1 reach 200, tag 2 makes 300 > 280 and starts row two (height 60), and tag 4
            // starts row three (90), giving fullHeight 90 and collapseHeight 60.
            if (lineWidth > maxWidth) {
                lineWidth = getPaddingLeft() + w;
                maxHeight += lineHeight;
            }
        }

        measuredWidth = maxWidth + expandIconSize;
        fullHeight = maxHeight;
        // With fewer than two rows, twice a row's height exceeds fullHeight, so collapsing keeps
        // the full height.
        collapseHeight = lineHeight * 2 > fullHeight ? fullHeight : lineHeight * 2;

        // Clipping to currentHeight is what makes the animation visible; lower rows are still laid
        // out but fall outside the view's bounds.
        int height = Math.min(fullHeight, currentHeight);
        setMeasuredDimension(measuredWidth, height);
    }

    private void collapse(int duration) {
        // Cancelling a started animator still delivers its onAnimationEnd, so the interrupted
        // run's icon change and listener callback fire before this one starts.
        if (animator != null && animator.isStarted()) {
            animator.cancel();
        }
        // Start and end heights are read now, from the last measure.
        animator = ValueAnimator.ofInt(fullHeight, collapseHeight);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the height and requests layout; onMeasure clips to it and
                // onLayout repositions the icon.
                currentHeight = (int) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (expandIcon != null) {
                    expandIcon.setImageResource(expandIconRes);
                }
                notifyExpandChanged(false);
            }
        });
        animator.start();
        // Set when the animation starts, not when it ends, so a second tap during the animation
        // already reverses direction.
        expanded = true;
    }

    private void expand(int duration) {
        if (animator != null && animator.isStarted()) {
            animator.cancel();
        }
        // Mirrors collapse with the heights swapped; the end callback shows the up arrow and
        // reports true.
        animator = ValueAnimator.ofInt(collapseHeight, fullHeight);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentHeight = (int) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (expandIcon != null) {
                    expandIcon.setImageResource(R.drawable.zx_icon_expand_tag_up_red);
                }
                notifyExpandChanged(true);
            }
        });
        animator.start();
        expanded = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 离开窗口时取消正在进行的动画
        if (animator != null && animator.isStarted()) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Repeats the wrapping from onMeasure; lineWidth is the right edge of the current tag, so
        // each child spans lineWidth - childWidth to lineWidth.
        int lineWidth = getPaddingLeft();
        int lineHeight = 0;
        int childTop = getPaddingTop();
        int childCount = getChildCount();
        int len = expandIcon != null ? childCount - 1 : childCount;
        for (int i = 0; i < len; i++) {
            View childView = getChildAt(i);
            lineHeight = childView.getMeasuredHeight();
            int childWidth = childView.getMeasuredWidth();
            lineWidth += childWidth;

            // Rows wrap as in onMeasure, against the width left beside the icon's column.
            if (lineWidth > measuredWidth - (expandIcon != null ? expandIcon.getMeasuredWidth() : 0)) {
                lineWidth = getPaddingLeft() + childWidth;
                childTop += lineHeight;
            }

            childView.layout(lineWidth - childWidth, childTop,
                    lineWidth, childTop + lineHeight);
        }

        // 布局展开收起图标,只有能展开/收起的时候才显示
        if (expandIcon != null && expandable && childTop >= lineHeight * 2) {
            int w = expandIcon.getMeasuredWidth();
            int h = expandIcon.getMeasuredHeight();
            // The icon's bottom sits zx_distance_8 above the currently visible bottom, aligned
            // inside the right padding, so it moves with the animation.
            int top = (int) (Math.min(fullHeight, currentHeight) -
                    ResourceUtils.getDimension(R.dimen.zx_distance_8));
            expandIcon.layout(measuredWidth - getPaddingRight() - w, top - h,
                    measuredWidth - getPaddingRight(), top);
        }
    }

    public void initAttributes(AttributeSet attrs) {
        // Attributes missing from attrs fall back to the defaults given here; the array is
        // recycled once all values are read.
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.Zx_ExpandTagView);
        textColor = array.getColor(R.styleable.Zx_ExpandTagView_expandTagTextColor,
                ResourceUtils.getColor(R.color.zx_color_black_60));
        selectedTextColor = array.getColor(R.styleable.Zx_ExpandTagView_expandTagTextSelectedColor,
                ResourceUtils.getColor(R.color.zx_main_theme_color));
        // The default text size is 10sp converted to pixels for this display.
        int primaryTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getContext().getResources().getDisplayMetrics());
        textSize = array.getDimensionPixelSize(R.styleable.Zx_ExpandTagView_expandTagTextSize, primaryTextSize);
        expandIconRes = R.drawable.zx_icon_expand_tag_down_red;
        paddingV = array.getDimensionPixelSize(R.styleable.Zx_ExpandTagView_expandTagPaddingV, 0);
        paddingH = array.getDimensionPixelSize(R.styleable.Zx_ExpandTagView_expandTagPaddingH, 0);
        array.recycle();
    }

    /**
     * Must be called before setTags for the icon to be created; onLayout also checks it before
     * placing the icon.
     */
    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    public void setShowTextDrawable(boolean showTextDrawable) {
        this.showTextDrawable = showTextDrawable;
    }

    /**
     * Positions outside 0 to size-1, such as -1, leave every tag unselected; repeating the current
     * position does nothing.
     */
    public void setSelectedPosition(int position) {
        if(this.selectedPosition != position) {
            this.selectedPosition = position;
            for (int i = 0; i < tagViews.size(); i++) {
                TextView tv = tagViews.get(i);
                if (i == position) {
                    tv.setTextColor(selectedTextColor);
                    if (showTextDrawable) { // 底下加下划线,并设置padding
                        tv.setCompoundDrawablePadding((int) ResourceUtils.getDimension(R.dimen.zx_distance_1));
                        tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                                ResourceUtils.getDrawable(R.drawable.zx_bg_filter_tv_selected));
                    }
                } else {
                    tv.setTextColor(textColor);
                    tv.setCompoundDrawablePadding(0);
                    // Passing nulls clears the underline left by an earlier selection.
                    tv.setCompoundDrawables(null, null, null, null);
                }
            }
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * The list is kept by reference, not copied.
     */
    public void setTags(@NonNull List<String> tags) {
        this.tags = tags;
        tagViews.clear();
        // The views and selection of an earlier list go, so the icon is again the last child.
        removeAllViews();
        expandIcon = null;
        selectedPosition = -1;
        for (int i = 0; i < this.tags.size(); i++) {
            TextView tv = new TextView(getContext());
            tv.setPadding(paddingH, paddingV, paddingH, paddingV);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tv.setMaxLines(1);
            tv.setTextColor(textColor);
            tv.setText(this.tags.get(i));
            tagViews.add(tv);
            addView(tv);
            // An effectively final copy, so each lambda reports its own index.
            int finalI = i;
            tv.setOnClickListener((View v) -> {
                notifyTagSelected(finalI);
            });
        }

        // 根据是否可以展开/收起设置展开收起标志
        if (!tags.isEmpty() && expandable) {
            expandIcon = new ImageView(getContext());
            expandIcon.setImageResource(expandIconRes);
            addView(expandIcon);
            expandIcon.setOnClickListener((View v) -> {
                if (expanded) {
                    expand(animDuration);
                } else {
                    collapse(animDuration);
                }
            });
        }

        // Posted to the view's queue, so it uses the heights measured by the time it runs. It runs
        // whether or not the view is expandable, so the visible height is capped at two rows
        // either way, and with duration 0 it goes there without a visible animation.
        post(() -> {
            collapse(0);
        });
    }

    /**
     * Callbacks arrive on the UI thread, from a tag tap or the end of a toggle animation.
     */
    public interface OnTagListener {
        void onTagSelected(int position);
        void onExpandChanged(boolean expanded);
    }
}
