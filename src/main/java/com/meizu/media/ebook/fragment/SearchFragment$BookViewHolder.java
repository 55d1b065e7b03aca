package com.meizu.media.ebook.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.meizu.media.ebook.R;
import com.meizu.media.ebook.model.ServerApi$Book;

class SearchFragment$BookViewHolder extends SearchFragment$BaseViewHolder {
    @InjectView(2131755106)
    ImageView mBookImage;
    @InjectView(R.id.name)
    TextView mBookName;
    @InjectView(R.id.book_copyright)
    TextView mBookAuthor;
    @InjectView(R.id.action_button)
    TextView mButton;
    final SearchFragment fragment3;
    View itemView;

    public SearchFragment$BookViewHolder(SearchFragment fragment, View pItemView) {
        super(fragment, pItemView);
        this.fragment3 = fragment;
        this.itemView = pItemView;
        ButterKnife.inject(this, pItemView);
    }

    public void bindData(Object pItem) {
        // Placeholder first; the cover loads only when there is an image URL, so rows without one
        // keep the placeholder.
        this.mBookImage.setImageResource(2130838477);
        final ServerApi$Book book = (ServerApi$Book)pItem;
        if (!TextUtils.isEmpty(book.image)) {
            this.fragment3.imageLoader.displayImage(book.image, this.mBookImage);
        }
        this.mBookName.setText(book.name);
        this.mBookAuthor.setText(book.author);
        this.mButton.setText(2131296531);
        // Row tap opens details; the action button starts reading.
        this.itemView.setOnClickListener(new SearchFragment$BookViewHolder$1(this, book));
        this.mButton.setOnClickListener(new SearchFragment$BookViewHolder$2(this, book));
    }
}
