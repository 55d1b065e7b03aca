// Stand-in for the reflection cache of the Meizu usage-stats SDK v3: remembers the plugin classes
// whose methods ReflectHelper calls.
package com.meizu.statsapp.v3.utils.reflect;

import java.util.HashSet;
import java.util.Set;

public class ReflectionCache {
    private static final ReflectionCache INSTANCE = new ReflectionCache();
    private final Set<Class<?>> extra = new HashSet<>();

    public static ReflectionCache build() {
        return INSTANCE;
    }

    public synchronized ReflectionCache addExtra(Class<?> type) {
        extra.add(type);
        return this;
    }
}
