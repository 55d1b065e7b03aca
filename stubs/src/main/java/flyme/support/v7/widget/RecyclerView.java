// Stand-in for the Flyme RecyclerView fork: the support library's RecyclerView under the Flyme name.
package flyme.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class RecyclerView extends android.support.v7.widget.RecyclerView {
    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
