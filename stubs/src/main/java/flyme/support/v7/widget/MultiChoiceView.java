// Stand-in for the Flyme MultiChoiceView: the custom view of a multi-choice action mode, with a close
// button (item 0), a title and a select-all button (item 1).
package flyme.support.v7.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MultiChoiceView extends LinearLayout {
    private final TextView mClose;
    private final TextView mTitle;
    private final TwoStateTextView mSelectAll;

    public MultiChoiceView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mClose = new TextView(context);
        mClose.setText(android.R.string.cancel);
        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        mSelectAll = new TwoStateTextView(context);
        addView(mClose, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(mSelectAll, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public View getSelectAllView() {
        return mSelectAll;
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setOnItemClickListener(int item, View.OnClickListener listener) {
        (item == 0 ? mClose : mSelectAll).setOnClickListener(listener);
    }
}
