/*
 * Shows a rank entry's books as a vertical list and opens a book's detail screen when its row is
 * tapped. It fetches nothing itself: rows arrive through setData, which scrolls back to the top.
 */
package com.lanrera.zxbook.book.bookstore;

import com.lanrera.zxbook.R;
import android.view.View;

import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.device.DeviceUtils;
import com.lanrera.zxbook.base.arch.BaseListFragment;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.base.arch.ViewHolderRegistry;
import com.lanrera.zxbook.book.detail.BookDetailActivity;
import com.lanrera.zxbook.utils.ScreenUtil;

import java.util.List;

public class RankListFragment extends BaseListFragment {

    @Override
    public void initViews(View view) {
        super.initViews(view);
        // BookRankItem is the only row class registered here, which is why onItemClick casts every
        // tapped item to it.
        ViewHolderRegistry.getInstance().register(BookRankItem.class, R.layout.zx_item_bookstore_rank_list, BookStoreRankListViewHolder.class);

        getRecyclerView().setPadding(0, ScreenUtil.dp2px(mActivity, 2f), 0, 0);
        getRecyclerView().setPadding(0, DeviceUtils.dip2px(AppUtils.getContext(), 2), 0, DeviceUtils.dip2px(AppUtils.getContext(), 2));
    }

    @Override
    public void onItemClick(ItemClickListener.ItemEvent event, Object data, int position) {
        BookRankItem item = (BookRankItem) data;
        // The fragment's name is passed as the source of the detail screen.
        BookDetailActivity.start(mActivity, item.bookId, "RankListFragment");
    }

    @Override
    public void setData(List<? extends ListItem> list) {
        super.setData(list);
        getRecyclerView().smoothScrollToPosition(0);
    }
}
