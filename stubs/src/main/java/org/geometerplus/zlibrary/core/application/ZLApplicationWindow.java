// Stand-in for the text-engine core (not served): the window (activity) that shows an application's view.
package org.geometerplus.zlibrary.core.application;

import org.geometerplus.zlibrary.core.view.ZLViewWidget;

public interface ZLApplicationWindow {
    ZLViewWidget getViewWidget();

    void close();

    void processException(Exception e);
}
