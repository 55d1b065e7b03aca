// Stand-in for the reflection helper of the Meizu usage-stats SDK v3: calls a method of the SDK's
// plugin object by name.
package com.meizu.statsapp.v3.utils.reflect;

import java.lang.reflect.Method;

public class ReflectHelper {
    public static Object invoke(Object target, String name, Class<?>[] types, Object[] args) throws Exception {
        Method method = target.getClass().getMethod(name, types);
        method.setAccessible(true);
        return method.invoke(target, args);
    }
}
