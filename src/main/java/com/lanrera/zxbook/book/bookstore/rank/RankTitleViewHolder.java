/*
 * Shows one rank list title with a selection marker and red text when the RankTitle is selected,
 * and the zx_color_black_40 color with no marker otherwise; a tap dispatches CHANGE_RANK_PAGE with
 * the item and its position.
 */
package com.lanrera.zxbook.book.bookstore.rank;

import com.lanrera.zxbook.R;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.utils.ResourceUtils;

public class RankTitleViewHolder extends BaseViewHolder<RankTitle> {
    @BindView(R.id.rank_title)
    TextView rankTitle;

    @BindView(R.id.rank_selected)
    View rankSelected;

    public RankTitleViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(RankTitle item, int pos) {
        // A null title is replaced on the item itself with an empty string, so the view shows
        // nothing and later binds of the same item see "" as well.
        if (item.title == null) {
            item.title = "";
        }
        rankTitle.setText(item.title);
        // Both visibility and color are set on every bind, so a reused view never keeps the
        // selected look of an earlier title.
        rankSelected.setVisibility(item.selected ? View.VISIBLE : View.GONE);
        rankTitle.setTextColor(ResourceUtils.getColor(item.selected ? R.color.zx_color_red_100 : R.color.zx_color_black_40));

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispatchItemEvent(ItemClickListener.ItemEvent.CHANGE_RANK_PAGE, item, pos);
            }
        });
    }
}
