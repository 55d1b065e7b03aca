/*
 * Builds its three text views in code and stacks them vertically: the title, the text, then a
 * read-more button. setData fills them and hides the whole view when the text is empty.
 */
package com.lanrera.zxbook.book.detail;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.ReaderActivity;

/**
 * The detail page's try-read: the first chapter's title and opening text, and a button that goes
 * on reading in the reader at that chapter.
 */
public class BookDetailTryReadView extends LinearLayout {
    private final TextView title;
    private final TextView content;
    private final TextView next;

    public BookDetailTryReadView(Context context) {
        this(context, null);
    }

    public BookDetailTryReadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setTextSize(17);
        content = new TextView(context);
        content.setTextColor(Color.DKGRAY);
        content.setLineSpacing(0, 1.4f);
        next = new TextView(context);
        next.setText(R.string.zx_book_try_read_more);
        // The colour is opaque red given as ARGB. The padding is in pixels, not dp, so the
        // button's height varies with screen density.
        next.setTextColor(0xFFE53935);
        next.setGravity(Gravity.CENTER);
        next.setPadding(0, 24, 0, 24);
        addView(title);
        addView(content);
        addView(next);
    }

    /**
     * May be called again to rebind, and each call replaces the button listener. That listener
     * captures the activity and ids and opens the reader at chapterId with the detail source. The
     * title is set even when the view ends up hidden.
     */
    public void setData(Activity activity, long bookId, String chapterTitle, String text, long chapterId) {
        title.setText(chapterTitle);
        content.setText(text);
        setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        next.setOnClickListener(v -> ReaderActivity.startAtChapter(activity, bookId, chapterId, ReaderActivity.Source.SOURCE_DETAIL));
    }
}
