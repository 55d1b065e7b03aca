/*
 * A grid that places added views in row-major order by its column count and reports clicks as a
 * row and column. addItem tags each view with its sequence number and makes the grid its click
 * listener; onClick turns the tag back into a row and column with the same arithmetic, and
 * removeAllViews resets the counter so numbering starts at zero again.
 */
package com.meizu.media.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;

public class NoScrollGridView extends GridLayout implements View.OnClickListener {
    /**
     * Index that the next added view gets; only removeAllViews resets it.
     */
    int itemCount = 0;
    OnGridClickListener gridClickListener;
    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUseDefaultMargins(true);
    }

    public void setOnGridClickListener(OnGridClickListener listener){
        gridClickListener = listener;
    }

    /**
     * With three columns, the fifth item (itemCount 4) lands in row 1, column 1, with top margin
     * 9, bottom 10 and left 8 pixels; the first row gets no top margin, and the first column gets
     * a right margin instead of a left one.
     */
    public void addItem(View view) {
        int row = itemCount / getColumnCount();
        int column = itemCount % getColumnCount();
        Spec rowSpec = spec(row);
        Spec columnSpec = spec(column);
        view.setEnabled(true);
        view.setOnClickListener(this);
        view.setTag(itemCount);
        itemCount++;
        LayoutParams gridLayoutParams = new LayoutParams(rowSpec, columnSpec);
        if(row == 0){
            gridLayoutParams.topMargin = 0;
            gridLayoutParams.bottomMargin = 10;
        }else{
            gridLayoutParams.topMargin = 9;
            gridLayoutParams.bottomMargin = 10;
        }
        if(column == 0){
            gridLayoutParams.rightMargin = 8;
        }else{
            gridLayoutParams.leftMargin = 8;
        }
        addView(view, gridLayoutParams);
    }

    @Override
    public void onClick(View view) {
        int position = (int) view.getTag();
        // Row and column are computed from the grid's column count, as in addItem. With two
        // columns, tag 5 gives row 2, column 1.
        int row = position / getColumnCount();
        int column =  (position ++) % getColumnCount();
        if(gridClickListener != null){
            gridClickListener.onGridItemClick(row,column,view);
        }
    }

    public interface OnGridClickListener{
        void onGridItemClick(int row,int column,View view);
    }

    @Override
    public void removeAllViews() {
        itemCount = 0;
        super.removeAllViews();
    }
}
