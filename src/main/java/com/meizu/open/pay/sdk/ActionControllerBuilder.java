/*
 * Keeps one ActionController per package name in a static map. getInstance creates the controller
 * on first use, and destroy drops the entry, so a later request for the same package gets a fresh
 * controller.
 */
package com.meizu.open.pay.sdk;

import java.util.HashMap;

public class ActionControllerBuilder {

    private static HashMap<String, ActionController> controllers = new HashMap<String, ActionController>();

    public static ActionController getInstance(String pkgName) {
        if(!controllers.containsKey(pkgName)) {
            controllers.put(pkgName, new ActionController());
        }

        return controllers.get(pkgName);
    }

    public static void destroy(String pkgName) {
        if(controllers.containsKey(pkgName)) {
            controllers.get(pkgName).destroy();
        }
        controllers.remove(pkgName);
    }

    public static boolean hasInstance(String pkgName) {
        return controllers.containsKey(pkgName);
    }
}
