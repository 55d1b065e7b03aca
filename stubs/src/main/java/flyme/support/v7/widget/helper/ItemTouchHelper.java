// Stand-in for the Flyme ItemTouchHelper: the support library's one under the Flyme name.
package flyme.support.v7.widget.helper;

public class ItemTouchHelper extends android.support.v7.widget.helper.ItemTouchHelper {
    public ItemTouchHelper(Callback callback) {
        super(callback);
    }
}
