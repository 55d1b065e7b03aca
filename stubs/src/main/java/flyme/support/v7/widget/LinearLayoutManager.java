// Stand-in for the Flyme LinearLayoutManager: the support library's one, handing its RecyclerView on
// under the Flyme type.
package flyme.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class LinearLayoutManager extends android.support.v7.widget.LinearLayoutManager {
    public LinearLayoutManager(Context context) {
        super(context);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public LinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        super.smoothScrollToPosition(recyclerView, state, position);
    }

    @Override
    public final void smoothScrollToPosition(android.support.v7.widget.RecyclerView recyclerView,
                                             android.support.v7.widget.RecyclerView.State state, int position) {
        smoothScrollToPosition((RecyclerView) recyclerView, state, position);
    }
}
