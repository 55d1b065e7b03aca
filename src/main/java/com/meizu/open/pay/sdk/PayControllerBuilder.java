/*
 * Keeps one PayBaseController per package name in a static map. getInstance creates it on first
 * use, and destroy tears down its third-party controller and removes the entry, so the next
 * payment starts fresh.
 */
package com.meizu.open.pay.sdk;

import java.util.HashMap;

public class PayControllerBuilder {

    private static HashMap<String, PayBaseController> controllers = new HashMap<String, PayBaseController>();

    public static PayBaseController getInstance(String pkgName) {
        if(!controllers.containsKey(pkgName)) {
            controllers.put(pkgName, new PayBaseController());
        }

        return controllers.get(pkgName);
    }

    public static void destroy(String pkgName) {
        if(controllers.containsKey(pkgName)) {
            controllers.get(pkgName).destroy();
        }
        controllers.remove(pkgName);
    }
}
