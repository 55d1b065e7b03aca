/*
 * A list row model drawn as a blank strip. The static block ties ItemDivider to the
 * zx_item_divider layout and to Holder in ViewHolderRegistry when the class is first loaded.
 * Holder.bind then sizes and paints the row view from the item's height and color.
 */
package com.lanrera.zxbook.base.arch;

import android.view.View;
import android.view.ViewGroup;

import com.lanrera.zxbook.R;

/**
 * A blank row of a height and colour between list rows.
 */
public class ItemDivider implements ListItem {
    static {
        ViewHolderRegistry.getInstance().register(ItemDivider.class, R.layout.zx_item_divider, Holder.class);
    }

    public final int height;
    public final int color;

    public ItemDivider(int height, int color) {
        this.height = height;
        this.color = color;
    }

    public static class Holder extends BaseViewHolder<ItemDivider> {
        public Holder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(ItemDivider item, int position) {
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            // The params object is changed in place, and setLayoutParams must be called afterwards
            // so the view lays itself out again with the new height.
            params.height = item.height;
            itemView.setLayoutParams(params);
            itemView.setBackgroundColor(item.color);
        }
    }
}
