// Stand-in for the Flyme TwoStateTextView: the "select all" button of a multi-choice bar, selected once
// every item is checked.
package flyme.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TwoStateTextView extends TextView {
    private int mTotal;
    private int mSelected;

    public TwoStateTextView(Context context) {
        this(context, null);
    }

    public TwoStateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(android.R.string.selectAll);
    }

    public void setTotalCount(int total) {
        mTotal = total;
        update();
    }

    public void setSelectedCount(int selected) {
        mSelected = selected;
        update();
    }

    private void update() {
        setSelected(mTotal > 0 && mSelected >= mTotal);
    }
}
