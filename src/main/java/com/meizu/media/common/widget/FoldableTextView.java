/*
 * Shows text folded to a set number of lines, ending in a clickable label that unfolds the full
 * text. onMeasure folds after normal measuring, using ellipsizeText to build the shortened text
 * with a MoreClickSpan that holds the unshortened text. A click on that span sets expanded and
 * restores the original text. An optional FoldingListener is asked before each fold and unfold and
 * can refuse it by returning false.
 */
package com.meizu.media.common.widget;

import android.content.Context;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.meizu.media.common.R;

public class FoldableTextView extends TextView {

    private int foldLineCount;

    private String foldText, moreLabel;
    private boolean fillLastLine = false;

    public FoldableTextView(Context context) {
        super(context);
        initView(context);
    }

    public FoldableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FoldableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        setMovementMethod(LinkMovementMethod.getInstance());
        String ellipsis = "\u2026";
        String foldLabel = context.getString(R.string.more_label);
        // The default label is the ellipsis character followed by the more_label string;
        // setFoldText can replace it.
        moreLabel = ellipsis + foldLabel;
    }

    /**
     * Becomes true when the label is clicked; onMeasure folds only while it is false, and
     * setFolding can reset it.
     */
    boolean expanded = false;

    private boolean forbidden;

    /** When forbidden, a tap on the fold label does not unfold the text. */
    public void setForbidden(boolean forbidden) {
        this.forbidden = forbidden;
    }

    /** Colour of the fold label. */
    public void setLinkColor(int color) {
        setLinkTextColor(color);
    }

    /**
     * A non-empty ellipsis replaces the cut-off text, and a null foldLabel keeps the current
     * label. fillLastLine pads with spaces before the label to push it toward the end of the last
     * line.
     */
    public void setFoldText(String ellipsis, String foldLabel, boolean fillLastLine) {
        this.fillLastLine = fillLastLine;
        foldText = ellipsis;
        if (foldLabel != null) {
            moreLabel = foldLabel;
        }
    }

    /**
     * A foldLineCount of zero or less disables folding. A positive count on expanded text
     * collapses it again through a new layout pass.
     */
    public void setFolding(int foldLineCount, FoldableTextView.FoldingListener foldingListener) {
        this.foldLineCount = foldLineCount;
        this.foldingListener = foldingListener;

        if (expanded && foldLineCount > 0) {
            expanded = false;
            requestLayout();
            invalidate();
        }
    }

    FoldableTextView.FoldingListener foldingListener;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring first gives getLayout the current width, which ellipsizeText uses.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!expanded && foldLineCount > 0) {
            CharSequence oriText = getText();
            CharSequence text = oriText;
            // When the shown text is already folded, the full text is taken back from its span, so
            // each fold starts from the original and not from an earlier fold.
            if (oriText != null && oriText instanceof Spanned) {
                MoreClickSpan[] clickSpans = ((Spanned) oriText).getSpans(0, oriText.length(), MoreClickSpan.class);
                if (clickSpans != null && clickSpans.length > 0) {
                    text = clickSpans[0].originalText;
                }
            }
            CharSequence ellipsizedText = ellipsizeText(text);
            // The text is replaced only when folding changes it and the listener, if one is set,
            // allows it; the second measure then sizes the view to the folded text.
            if (!TextUtils.equals(oriText, ellipsizedText)
                    && (foldingListener != null && foldingListener.onFolding(this, true) || foldingListener == null)) {
                setText(ellipsizedText, FoldableTextView.BufferType.SPANNABLE);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    private static class MoreClickSpan extends ClickableSpan {
        final CharSequence originalText;
        final FoldableTextView foldableTextView;

        public MoreClickSpan(FoldableTextView foldableTextView, CharSequence originalText) {
            super();
            this.foldableTextView = foldableTextView;
            this.originalText = originalText;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
        }

        @Override
        public void onClick(View widget) {
            if (foldableTextView.forbidden) {
                return;
            }
            // Unfolds unless a listener returns false; the original text is set again without the
            // span.
            if (foldableTextView.foldingListener != null && foldableTextView.foldingListener.onFolding(foldableTextView, false) || foldableTextView.foldingListener == null) {
                foldableTextView.expanded = true;
                foldableTextView.setText(originalText, FoldableTextView.BufferType.NORMAL);
            }
        }
    }

    private CharSequence ellipsizeText(CharSequence originalText) {
        Layout layout = getLayout();
        SpannableStringBuilder spannableText = new SpannableStringBuilder(originalText);
        // A DynamicLayout over the editable builder reflows after every edit below, so
        // getLineCount always reflects the current text.
        DynamicLayout newLayout = new DynamicLayout(spannableText, layout.getPaint(), layout.getWidth(), layout.getAlignment(), 1f, 0, false);
        if (newLayout.getLineCount() > foldLineCount) {
            // visLines - 1 is a valid line index because onMeasure only calls this method when
            // foldLineCount is above zero.
            int visLines = foldLineCount;
            int lineStart = newLayout.getLineStart(visLines - 1);//返回起点
            int lineVisibleEnd = newLayout.getLineVisibleEnd(visLines - 1);
            while (visLines > 1 && lineStart >= lineVisibleEnd) {//如果本行没有字符,则往前一行找
                visLines--;
                lineStart = newLayout.getLineStart(visLines - 1);
                lineVisibleEnd = newLayout.getLineVisibleEnd(visLines - 1);
            }
            lineVisibleEnd = newLayout.getLineVisibleEnd(visLines - 1);
            // Cuts everything after the last visible character of the last kept line, putting
            // foldText there when it is set.
            if (!TextUtils.isEmpty(foldText)) {
                spannableText.replace(lineVisibleEnd, spannableText.length(), foldText);
            } else {
                spannableText.delete(lineVisibleEnd, spannableText.length());
            }

            spannableText.append(' ');
            int moreStart = spannableText.length();//此时spannableText的长度就是"更多"的起点
            spannableText.append(moreLabel);
            spannableText.setSpan(new FoldableTextView.MoreClickSpan(this, originalText), moreStart, spannableText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // If the appended label wrapped past the kept lines, characters before the cut point
            // are removed one at a time until it fits or the start is reached. For example, with
            // two kept lines, a label pushed onto a third line triggers deletions until it moves
            // back to line two.
            if (lineVisibleEnd > 0 && newLayout.getLineCount() > visLines) {
                int deleteStart = lineVisibleEnd;
                do {
                    deleteStart--;
                    spannableText.delete(deleteStart, deleteStart + 1);
                } while (deleteStart > 0 && newLayout.getLineCount() > visLines);
            } else if (fillLastLine) {
                while (newLayout.getLineCount() == visLines) {
                    spannableText.replace(moreStart, moreStart, " ");
                    if (newLayout.getLineCount() > visLines) {
                        spannableText.delete(moreStart, moreStart + 1);
                        break;
                    }
                    moreStart++;
                }
            }
            return spannableText;
        }
        // Text that fits in foldLineCount lines is returned unchanged, which onMeasure treats as
        // nothing to fold.
        return originalText;
    }

    interface FoldingListener {
        /**
         * The second argument is true when folding and false when unfolding; returning false stops
         * the change.
         */
        boolean onFolding(FoldableTextView textView, boolean tintsChange);
    }
}
