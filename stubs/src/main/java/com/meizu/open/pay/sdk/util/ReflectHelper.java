// Stand-in for the Meizu open pay SDK's ReflectHelper: calls a (hidden) method by name.
package com.meizu.open.pay.sdk.util;

import java.lang.reflect.Method;

public class ReflectHelper {
    private ReflectHelper() {
    }

    public static Object invoke(Object target, String name, Class<?>[] types, Object[] args) throws Exception {
        Method m = target.getClass().getMethod(name, types);
        m.setAccessible(true);
        return m.invoke(target, args);
    }
}
