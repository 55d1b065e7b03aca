// Stand-in for the Flyme MenuBuilder: the support library's MenuBuilder under the Flyme name.
package flyme.support.v7.view.menu;

import android.content.Context;

public class MenuBuilder extends android.support.v7.view.menu.MenuBuilder {
    public MenuBuilder(Context context) {
        super(context);
    }
}
