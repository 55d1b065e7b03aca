// Stand-in for the Meizu usage-stats SDK (v3) ReflectionCache: the methods of classes looked up once and
// kept for ReflectHelper.
package com.meizu.statsapp.v3.utils.reflect;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReflectionCache {
    private static final ReflectionCache INSTANCE = new ReflectionCache();
    private final Map<String, Method> mMethods = new ConcurrentHashMap<>();

    public static ReflectionCache build() {
        return INSTANCE;
    }

    private static String key(Class<?> cls, String name, Class<?>[] types) {
        return cls.getName() + '#' + name + Arrays.toString(types);
    }

    /** Keeps every public method of the class. */
    public ReflectionCache addExtra(Class<?> cls) {
        for (Method m : cls.getMethods()) mMethods.put(key(cls, m.getName(), m.getParameterTypes()), m);
        return this;
    }

    Method method(Class<?> cls, String name, Class<?>[] types) throws NoSuchMethodException {
        String key = key(cls, name, types);
        Method m = mMethods.get(key);
        if (m == null) {
            m = cls.getMethod(name, types);
            mMethods.put(key, m);
        }
        return m;
    }
}
