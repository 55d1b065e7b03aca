/*
 * Shows a sidebar entry's category page as a two-column grid of entry and category cards. A tap on
 * either card records a click stat and routes the card's link. Nothing is fetched here: initData
 * is empty, and the side list pushes ready-built rows in through setData.
 */
package com.lanrera.zxbook.book.bookstore;

import com.lanrera.zxbook.R;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.device.DeviceUtils;
import com.lanrera.zxbook.base.arch.BaseListFragment;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.base.arch.ViewHolderRegistry;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.common.router.Router2;
import com.lanrera.zxbook.utils.ScreenUtil;
import com.lanrera.zxbook.utils.ResourceUtils;
import com.lanrera.zxbook.view.GridItemDecoration;

import java.util.List;

public class CategoryListFragment extends BaseListFragment {

    @Override
    public void initViews(View view) {
        super.initViews(view);
        // Registering both row classes lets the list's adapter find a layout and a holder for each
        // kind of row it is handed.
        ViewHolderRegistry.getInstance().register(EntryItem.class, R.layout.zx_item_bookstore_entry, BookStoreEntryViewHolder.class);
        ViewHolderRegistry.getInstance().register(CategoryItem.class, R.layout.zx_item_bookstore_category, BookStoreCategoryViewHolder.class);

        RecyclerView recyclerView = getRecyclerView();
        // The decoration's second argument is the screen width less the 80-distance dimension. It
        // is computed once, when the views are created.
        recyclerView.addItemDecoration(new GridItemDecoration((int) ResourceUtils.getDimension(R.dimen.zx_distance_116),
                ScreenUtil.getScreenWidth(AppUtils.getContext()) - (int) ResourceUtils.getDimension(R.dimen.zx_distance_80),(int) ResourceUtils.getDimension(R.dimen.zx_distance_16)));
        recyclerView.setPadding(DeviceUtils.dip2px(AppUtils.getContext(), 16), 0, DeviceUtils.dip2px(AppUtils.getContext(), 16), 0);
    }

    @Override
    @NonNull
    protected LinearLayoutManager createLayoutManager() {
        // GridLayoutManager subclasses LinearLayoutManager, which is what lets the base class's
        // return type carry a two-span grid.
        return new GridLayoutManager(getContext(), 2);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onItemClick(ItemClickListener.ItemEvent event, Object item, int position) {
        switch (event) {
            // Entry cards carry no numeric id, so their click is tracked with 0 in that slot. The
            // stat is tracked only when one was attached, but the link is routed either way.
            case CHARGE_TO_BOOK_STORE_ENTRY_ITEM:
                EntryItem entryItem = (EntryItem) item;
                if (entryItem.stat != null) {
                    StatTracker2.trackItemClick(entryItem.stat, position, entryItem.title, 0);
                }
                Uri uri = Uri.parse(entryItem.linkUrl);
                Router2.handleUri(getContext(), uri);
                break;
            case CHARGE_TO_BOOK_STORE_CATEGORY_ITEM:
                CategoryItem categoryItem = (CategoryItem) item;
                if (categoryItem.stat != null) {
                    StatTracker2.trackItemClick(categoryItem.stat, position, categoryItem.name, categoryItem.id);
                }
                String linkUrl = categoryItem.linkUrl;
                Uri catItemUri = Uri.parse(linkUrl);
                Router2.handleUri(getContext(), catItemUri);
                break;
            default:
                break;
        }
    }

    @Override
    public void setData(List<? extends ListItem> list) {
        super.setData(list);
        // Scrolling to the first row after each refill keeps a newly selected entry from opening
        // at the previous scroll offset.
        getRecyclerView().smoothScrollToPosition(0);
    }
}
