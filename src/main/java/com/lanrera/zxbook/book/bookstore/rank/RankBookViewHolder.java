/*
 * Fills one ranked book row from a RankBookItem: cover, name, description, an author line joined
 * with "·", a medal icon for the first five positions and an optional colored tag. bind does all
 * the view updates and makes a row click dispatch RANK_ITEM_CLICK with the item and its position,
 * while recycle clears the cover image. The tag uses one GradientDrawable owned by the holder,
 * recolored on each bind by matching the tag text against the keywords in BookView.tagColors.
 */
package com.lanrera.zxbook.book.bookstore.rank;

import com.lanrera.zxbook.R;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.device.DeviceUtils;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.img.ImageLoader;
import com.lanrera.zxbook.book.widget.BookView;

import java.util.Map;

public class RankBookViewHolder extends BaseViewHolder<RankBookItem> {
    @BindView(R.id.iv_rank)
    ImageView ivRank;
    @BindView(R.id.iv_cover)
    ImageView ivCover;
    @BindView(R.id.tv_name)
    TextView tvBookName;
    @BindView(R.id.tv_author)
    TextView tvAuthor;
    @BindView(R.id.tv_desc)
    TextView tvDesc;
    @BindView(R.id.tv_tag)
    TextView mTvTag;

    /**
     * Indexed directly by list position, so it must hold one icon for each position the check in
     * bind lets through; with five entries that is positions 0 to 4.
     */
    private int[] rankIcons = new int[]{
            R.drawable.zx_icon_rank_top1,
            R.drawable.zx_icon_rank_top2,
            R.drawable.zx_icon_rank_top3,
            R.drawable.zx_icon_rank_top4,
            R.drawable.zx_icon_rank_top5,
    };
    private final GradientDrawable tagBackground;

    public RankBookViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        // Each holder loads its own tag background once, and findTagDrawable recolors that same
        // drawable on every bind instead of making a new one per row.
        tagBackground = (GradientDrawable) itemView.getContext().getResources().getDrawable(R.drawable.zx_book_view_tag_bg);
    }

    @Override
    public void bind(RankBookItem item, final int pos) {
        setTag(item.tag);
        // The two sizes are given in dp and converted to pixels for the current screen density
        // before being passed to the loader.
        ImageLoader.load(ivCover, item.coverUrl, 0, DeviceUtils.dip2px(AppUtils.getContext(), 0.5f), DeviceUtils.dip2px(AppUtils.getContext(), 4.0f));
        tvBookName.setText(item.bookName);
        tvDesc.setText(item.desc);

        // Category and status are appended only when non-empty, each after a "·": author "A",
        // category "B" and an empty status give "A·B".
        String descText = item.author;
        if (!TextUtils.isEmpty(item.category)) {
            descText += "·";
            descText += item.category;
        }
        if (!TextUtils.isEmpty(item.status)) {
            descText += "·";
            descText += item.status;
        }
        tvAuthor.setText(descText);

        // pos 0 shows the first icon and pos 4 the fifth; pos 5 and above hide the view, which
        // also resets a reused row that showed a medal before.
        if (pos < 5) {
            ivRank.setVisibility(View.VISIBLE);
            ivRank.setImageResource(rankIcons[pos]);
        } else {
            ivRank.setVisibility(View.GONE);
        }

        itemView.setOnClickListener(v -> dispatchItemEvent(ItemClickListener.ItemEvent.RANK_ITEM_CLICK, item, pos));
    }

    @Override
    public void recycle() {
        ImageLoader.clear(ivCover);
    }

    public void setTag(String tag) {
        Drawable drawable = findTagDrawable(tag);
        // The text is set even when the view is hidden, and with no matching keyword the
        // background is cleared to null.
        mTvTag.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
        mTvTag.setText(tag);
        mTvTag.setBackground(drawable);
    }

    // Tints the shared tag background with the colors of the first keyword found in the tag.
    private Drawable findTagDrawable(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return null;
        }
        for (Map.Entry<String, int[]> entry : BookView.tagColors.entrySet()) {
            String key = entry.getKey();
            int[] value = entry.getValue();
            if (tag.contains(key)) {
                // mutate stops this drawable from sharing its state with other drawables loaded
                // from the same resource, so setColors recolors only this holder's tag.
                tagBackground.mutate();
                tagBackground.setColors(value);
                return tagBackground;
            }
        }
        return null;
    }

}
