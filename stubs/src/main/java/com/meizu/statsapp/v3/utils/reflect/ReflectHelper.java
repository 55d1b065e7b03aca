// Stand-in for the Meizu usage-stats SDK (v3) ReflectHelper: calls a public method by name.
package com.meizu.statsapp.v3.utils.reflect;

public class ReflectHelper {
    private ReflectHelper() {
    }

    public static Object invoke(Object target, String name, Class<?>[] types, Object[] args) throws Exception {
        return ReflectionCache.build().method(target.getClass(), name, types).invoke(target, args);
    }
}
