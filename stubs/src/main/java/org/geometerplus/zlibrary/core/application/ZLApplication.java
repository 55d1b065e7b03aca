// Stand-in for the text-engine core (not served): an application with named actions and one window.
package org.geometerplus.zlibrary.core.application;

import java.util.HashMap;
import java.util.Map;

import org.geometerplus.zlibrary.core.view.ZLViewWidget;

public abstract class ZLApplication {
    private static ZLApplication ourInstance;

    public static ZLApplication Instance() {
        return ourInstance;
    }

    private volatile ZLApplicationWindow myWindow;
    private final Map<String, ZLAction> myIdToActionMap = new HashMap<String, ZLAction>();

    protected ZLApplication() {
        ourInstance = this;
    }

    public void setWindow(ZLApplicationWindow window) {
        myWindow = window;
    }

    public ZLApplicationWindow getWindow() {
        return myWindow;
    }

    public ZLViewWidget getViewWidget() {
        ZLApplicationWindow window = myWindow;
        return window != null ? window.getViewWidget() : null;
    }

    public void onWindowClosing() {
    }

    public final void addAction(String actionId, ZLAction action) {
        myIdToActionMap.put(actionId, action);
    }

    public final void removeAction(String actionId) {
        myIdToActionMap.remove(actionId);
    }

    public final boolean isActionVisible(String actionId) {
        ZLAction action = myIdToActionMap.get(actionId);
        return action != null && action.isVisible();
    }

    public final void runAction(String actionId, Object... params) {
        ZLAction action = myIdToActionMap.get(actionId);
        if (action != null) {
            action.checkAndRun(params);
        }
    }

    public final void runCancelAction() {
        runAction("cancel");
    }

    public abstract static class ZLAction {
        public boolean isVisible() {
            return true;
        }

        public boolean isEnabled() {
            return isVisible();
        }

        public final boolean checkAndRun(Object... params) {
            if (isEnabled()) {
                run(params);
                return true;
            }
            return false;
        }

        protected abstract void run(Object... params);
    }
}
