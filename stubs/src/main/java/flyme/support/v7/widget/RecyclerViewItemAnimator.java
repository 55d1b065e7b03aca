// Stand-in for the Flyme RecyclerViewItemAnimator: the support library's default item animator.
package flyme.support.v7.widget;

public class RecyclerViewItemAnimator extends android.support.v7.widget.DefaultItemAnimator {
    public RecyclerViewItemAnimator(android.support.v7.widget.RecyclerView recyclerView) {
    }
}
