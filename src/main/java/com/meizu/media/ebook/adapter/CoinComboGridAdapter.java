/*
 * Shows a grid of coin purchase combos in a RecyclerView, with one of two layouts for each item
 * depending on whether it carries bonus coins. getItemViewType picks the type, onCreateViewHolder
 * inflates the matching layout and holder, and onBindViewHolder fills in the price and coin text.
 * The click handler it attaches records the selected position, rebinds the whole list and passes
 * the item on to the registered listener. SpacesItemDecoration spaces the cells evenly.
 */
package com.meizu.media.ebook.adapter;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.media.ebook.R;
import com.meizu.media.ebook.data.ComboItem;
import com.meizu.media.ebook.util.EBookUtils;

import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CoinComboGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_BOUNS = 1;
    /**
     * Holds the list given to the constructor or setData. The adapter keeps the caller's reference
     * rather than copying it, so later changes to that list show on the next refresh.
     */
    private List<ComboItem> items = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    /**
     * A value of -1 means nothing is selected, because no bound position can equal it until a
     * click calls setSelectedIndex.
     */
    private int selectedIndex = -1;

    public CoinComboGridAdapter(List<ComboItem> items){
        this.items = items;
    }
  // Define the listener interface
    public interface OnItemClickListener {
        void onItemClick(ComboItem comboItem, int position);
    }

    @Override
    public int getItemViewType(int position) {
        // This type decides both the layout and the holder class, so the casts in onBindViewHolder
        // depend on this method and onCreateViewHolder agreeing.
        if (items.get(position).hasBonus()){
            return TYPE_BOUNS;
        }
        return TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ComboViewHolder viewHolder = null;
        // Any view type other than TYPE_BOUNS, including unknown values, falls through to the
        // normal layout and holder.
        switch (viewType) {
            case TYPE_BOUNS:
                View v1 = inflater.inflate(R.layout.coin_combo_bouns_item, parent, false);
                viewHolder = new BounsComboViewHolder(v1);
                break;
            case TYPE_NORMAL:
            default:
                View v2 = inflater.inflate(R.layout.coin_combo_normal_item, parent, false);
                viewHolder = new NormalComboViewHolder(v2);
        }

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // position and item are captured by the click listener below. Every selection calls
        // notifyDataSetChanged, which rebinds every row, so each listener is replaced with one
        // holding the current position.
        final ComboItem item = items.get(position);
        ComboViewHolder pureHolder = (ComboViewHolder)holder;
        EBookUtils.setSFDinTestStyle(pureHolder.priceView, EBookUtils.SFDinType.BOLD);
        if (position == selectedIndex) {
        } else {
        }
        pureHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is stored and the list rebound before the listener runs, so the
                // listener already sees the new selection state.
                setSelectedIndex(position);
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(item, position);
                }
            }
        });

        Resources res = holder.itemView.getResources();
        // Switches on the holder's own type rather than recomputing it from the item, which
        // matches the holder class created in onCreateViewHolder.
        switch (holder.getItemViewType()) {
            case TYPE_NORMAL:
                NormalComboViewHolder normalViewHolder = (NormalComboViewHolder)holder;
                ComboItem comboItem = item;
                normalViewHolder.coinAmountView.setText(String.format(res.getString(R.string.combo_coin_amount),
                        comboItem.bookCoinCount));
                normalViewHolder.priceView.setText(EBookUtils.money2Chinese(comboItem.price));
                break;
            case TYPE_BOUNS:
            default:
                BounsComboViewHolder bonusViewHolder = (BounsComboViewHolder)holder;
                // Only the bonus layout has this extra line; bonusCoinCount goes into the
                // combo_bouns_coin_amount format string.
                bonusViewHolder.bonusMsgView.setText(String.format(res.getString(R.string.combo_bouns_coin_amount),
                         item.bonusCoinCount));
                bonusViewHolder.coinAmountView.setText(String.format(res.getString(R.string.combo_coin_amount),
                        item.bookCoinCount));
                bonusViewHolder.priceView.setText(EBookUtils.money2Chinese(item.price));
        }



    }

    /**
     * notifyDataSetChanged rebinds every row, not only the previously selected and newly selected
     * ones.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    /**
     * selectedIndex is kept as it is, so after a new list it refers to whichever item now sits at
     * that position, or to none.
     */
    public void setData(List<ComboItem> list) {
        items = list;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The base constructor leaves these views null, and each subclass constructor assigns the ones
     * its layout contains.
     */
    public class ComboViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView  priceView;
        TextView  coinAmountView;
        TextView dollarIconView;
        public ComboViewHolder(View view){
            super(view);
        }

    }

    public  class BounsComboViewHolder extends ComboViewHolder {
        TextView  bonusMsgView;

        public BounsComboViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            priceView = (TextView)itemView.findViewById(R.id.tv_price);
            coinAmountView = (TextView)itemView.findViewById(R.id.tv_coin_amount);
            bonusMsgView = (TextView)itemView.findViewById(R.id.tv_bouns_msg);
            dollarIconView = (TextView) itemView.findViewById(R.id.dollor_icon);
        }
    }

    public class NormalComboViewHolder extends ComboViewHolder {
        public NormalComboViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            priceView = (TextView)itemView.findViewById(R.id.tv_price);
            coinAmountView = (TextView)itemView.findViewById(R.id.tv_coin_amount);
            dollarIconView = (TextView) itemView.findViewById(R.id.dollor_icon);
        }
    }

    /**
     * Gives each cell spacing on its left, right and bottom, and on its top except at layout
     * positions 0 and 1. Horizontally adjacent cells each add spacing to their shared edge, so
     * with spacing 8 the gap between neighbours is 16 while the outer edges get 8.
     */
    public static class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpacesItemDecoration(int space) {
            this.spacing = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing;

            // Add top margin to every item except the first two
            if(parent.getChildLayoutPosition(view) == 0 ||parent.getChildLayoutPosition(view) == 1) {
            } else {
                outRect.top = spacing;
            }
        }
    }


}
