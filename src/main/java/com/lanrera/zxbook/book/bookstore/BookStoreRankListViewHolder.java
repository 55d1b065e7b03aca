/*
 * Fills one row of a rank list with a book's name, author, description, cover and its place in the
 * list. The list position sets both the rank number and its badge, and a click on the row is
 * passed up as a CHARGE_TO_DEFAULT item event.
 */
package com.lanrera.zxbook.book.bookstore;

import com.lanrera.zxbook.R;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.img.ImageLoader;
import com.lanrera.zxbook.view.StrokeImageView;

public class BookStoreRankListViewHolder extends BaseViewHolder<BookRankItem> {

    @BindView(R.id.cover)
    StrokeImageView cover;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_author)
    TextView tvAuthor;
    @BindView(R.id.tv_desc)
    TextView tvDesc;
    @BindView(R.id.tv_rank)
    TextView tvRank;

    public BookStoreRankListViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(BookRankItem item, int position) {
        tvName.setText(item.name);
        tvAuthor.setText(item.author);
        tvDesc.setText(item.desc);
        // Ranks count from 1: position 0 shows "1" and position 9 shows "10".
        tvRank.setText(position + 1 + "");
        // Positions 0, 1 and 2 each get their own badge; from position 3 on, every row shares one
        // badge, so position 5 shows "6" on that shared background.
        switch (position) {
            case 0:
                tvRank.setBackgroundResource(R.drawable.zx_ic_bookstore_rank_list_first);
                break;
            case 1:
                tvRank.setBackgroundResource(R.drawable.zx_ic_bookstore_rank_list_second);
                break;
            case 2:
                tvRank.setBackgroundResource(R.drawable.zx_ic_bookstore_rank_list_third);
                break;
            default:
                tvRank.setBackgroundResource(R.drawable.zx_ic_bookstore_rank_list_other);
                break;
        }
        ImageLoader.load(itemView.getContext(), cover, item.coverUrl, 2);

        // A new listener is set on every bind, so a recycled row reports the item and position it
        // now shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchItemEvent(ItemClickListener.ItemEvent.CHARGE_TO_DEFAULT, item, position);
            }
        });
    }
}
