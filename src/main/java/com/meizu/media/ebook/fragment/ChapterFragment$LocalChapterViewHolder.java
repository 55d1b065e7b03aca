package com.meizu.media.ebook.fragment;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.meizu.media.ebook.R;

import org.geometerplus.fbreader.bookmodel.TOCTree;

/**
 * Row for one EPUB table of contents entry.
 */
@SuppressLint("InflateParams")
class ChapterFragment$LocalChapterViewHolder extends ChapterFragment$BaseViewHolder {
    @InjectView(R.id.chapter_divider)
    View mDivider;
    @InjectView(R.id.fbReadText)
    TextView mTextView;
    final ChapterFragment owner;
    View itemView;

    public ChapterFragment$LocalChapterViewHolder(ChapterFragment fragment, View current) {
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
            TOCTree tocTree = (TOCTree) obj;
            if (tocTree != null) {
                this.mTextView.setText(tocTree.getText());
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
            // The click listener reads the entry from this tag. A null entry leaves a null tag,
            // and a click on it does nothing.
            this.itemView.setTag(tocTree);
        }
    }
}
