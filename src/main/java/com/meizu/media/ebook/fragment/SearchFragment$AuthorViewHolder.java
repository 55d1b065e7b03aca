package com.meizu.media.ebook.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.meizu.media.ebook.R;
import com.meizu.media.ebook.model.ServerApi$SearchResults$Author;
import com.meizu.media.ebook.widget.ShapedImageView;

class SearchFragment$AuthorViewHolder extends SearchFragment$BaseViewHolder {
    @InjectView(2131755106)
    ShapedImageView mAuthorImage;
    @InjectView(R.id.name)
    TextView mAuthorName;
    @InjectView(R.id.author_summary)
    TextView mAuthorSummary;
    final SearchFragment fragment2;
    View itemView;

    /**
     * The fragment is kept so the holder can use its image loader and search state.
     */
    public SearchFragment$AuthorViewHolder(SearchFragment fragment, View pItemView) {
        super(fragment, pItemView);
        this.fragment2 = fragment;
        this.itemView = pItemView;
        ButterKnife.inject(this, pItemView);
    }

    public void bindData(Object pItem) {
        // Resets the image first so a recycled row does not show the previous author's picture.
        this.mAuthorImage.setImageResource(2130838477);
        final ServerApi$SearchResults$Author author = (ServerApi$SearchResults$Author)pItem;
        if (!TextUtils.isEmpty(author.icon)) {
            mAuthorImage.setImageResource(2130837565);
            this.fragment2.imageLoader.displayImage(author.icon, this.mAuthorImage);
        } else {
            mAuthorImage.setImageResource(2130837565);
        }
        this.mAuthorName.setText(author.name);
        this.mAuthorSummary.setText(author.summary);
        // Set on every bind so the click uses the author now shown, not the one from an earlier
        // bind.
        this.itemView.setOnClickListener(new SearchFragment$AuthorViewHolder$1(this, author));
    }
}
