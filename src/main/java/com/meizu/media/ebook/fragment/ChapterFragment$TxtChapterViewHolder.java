package com.meizu.media.ebook.fragment;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.meizu.media.ebook.R;

import org.geometerplus.fbreader.formats.txt.TxtChapter;

/**
 * Row for one TXT chapter.
 */
@SuppressLint("InflateParams")
class ChapterFragment$TxtChapterViewHolder extends ChapterFragment$BaseViewHolder {
    @InjectView(R.id.chapter_divider)
    View mDivider;
    @InjectView(R.id.fbReadText)
    TextView mTextView;
    final ChapterFragment owner;
    View itemView;

    public ChapterFragment$TxtChapterViewHolder(ChapterFragment fragment, View current) {
        super(fragment, current);
        this.owner = fragment;
        this.itemView = current;
        this.itemView.setOnClickListener(fragment.itemClickListener);
        ButterKnife.inject(this, current);
    }

    @Override
    public void bind(Object obj, boolean needHightLight) {
        if (!this.owner.isDetached() && this.owner.getActivity() != null) {
            this.itemView.setBackgroundColor(this.owner.getResources().getColor(this.owner.itemBackgroundColor()));
            TxtChapter txtChapter = (TxtChapter) obj;
            if (txtChapter != null) {
                this.mTextView.setText(txtChapter.getTitle());
                // Highlighting changes only the color; the alpha is always the regular one.
                if (needHightLight) {
                    this.mTextView.setTextColor(this.owner.getResources().getColor(this.owner.highLightColor));
                } else {
                    this.mTextView.setTextColor(this.owner.getResources().getColor(this.owner.textColor));
                }
                this.mTextView.setAlpha(this.owner.regularTextAlpha);
            } else {
                this.mTextView.setText("");
            }
            this.mDivider.setBackground(this.owner.getResources().getDrawable(this.owner.dividerDrawable));
            // The click listener reads the chapter from this tag. A null chapter leaves a null
            // tag, and a click on it does nothing.
            this.itemView.setTag(txtChapter);
        }
    }
}
