// Stand-in for the Flyme LinearSmoothScroller: the support library's one under the Flyme name.
package flyme.support.v7.widget;

import android.content.Context;

public class LinearSmoothScroller extends android.support.v7.widget.LinearSmoothScroller {
    public LinearSmoothScroller(Context context) {
        super(context);
    }
}
