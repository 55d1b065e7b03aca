/*
 * Binds an AccountListModel into four fixed slots, the views item1 to item4. Each slot's
 * ItemHolder fills icon, tag, red point and title from one AccountItem. Slots past the list size
 * are set to GONE, and items past the fourth are not shown. Clicks in any slot go through one
 * shared listener with the row's adapter position, not the slot index.
 */
package com.lanrera.zxbook.user.account.view;

import com.lanrera.zxbook.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.user.account.AccountItem;
import com.lanrera.zxbook.user.account.model.AccountListModel;

import java.util.ArrayList;

public class AccountListViewHolder extends BaseViewHolder<AccountListModel> {
    /**
     * Its length must match the four ids in initItems, since both are walked by the same index.
     */
    ItemHolder[] itemHolders = new ItemHolder[4];
    private ItemClickListener clickListener;

    public AccountListViewHolder(View itemView) {
        super(itemView);
        initItems(itemView);
    }

    private void initItems(View itemView) {
        final int[] itemIds = {
                R.id.item1,
                R.id.item2,
                R.id.item3,
                R.id.item4};

        // Reads getItemClickListener at click time, so a listener set after construction still
        // gets clicks; with none set the click is dropped.
        this.clickListener = (event, data, position) -> {
            if (getItemClickListener() != null) {
                getItemClickListener().onItemClick(event, data, position);
            }
        };


        for (int i = 0; i < itemIds.length; i++) {
            View v = findView(itemIds[i]);
            itemHolders[i] = new ItemHolder(v, clickListener);
        }
    }

    @Override
    public void bind(AccountListModel data, int position) {
        ArrayList<AccountItem> items = data.getItems();
        int itemSize = items.size();
        int size = itemHolders.length;
        for (int i = 0; i < size; i++) {
            if (i < itemSize) {
                itemHolders[i].bind(items.get(i), position);
            } else {
                itemHolders[i].hide();
            }
        }
    }

    static class ItemHolder {
        private final View itemView;
        private final ItemClickListener clickListener;
        private ImageView icon;
        private TextView tag;
        private TextView title;
        private View redPoint;

        public ItemHolder(View view, ItemClickListener clickListener) {
            this.clickListener = clickListener;
            itemView = view;
            this.icon = view.findViewById(R.id.icon);
            this.tag = view.findViewById(R.id.tv_tag);
            this.title = view.findViewById(R.id.title);
            this.redPoint = view.findViewById(R.id.red_point);
        }

        public void bind(AccountItem data, int position) {
            // Made visible again because a reused holder may have hidden this slot for a shorter
            // list.
            itemView.setVisibility(View.VISIBLE);
            data.bindIcon(icon);
            data.bindLabel(tag);
            data.bindRedPoint(redPoint);

            title.setText(data.title);
            itemView.setOnClickListener(v -> clickListener.onItemClick(ItemClickListener.ItemEvent.COMMON_ITEM_CLICK, data, position));
        }

        protected void hide() {
            itemView.setVisibility(View.GONE);
        }
    }


}
