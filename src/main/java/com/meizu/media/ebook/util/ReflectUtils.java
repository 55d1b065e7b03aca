package com.meizu.media.ebook.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Reflection helpers of the HTTP loaders.
 */
public class ReflectUtils {
    /**
     * The type argument at index of the nearest generic superclass of clazz, e.g. HttpResult&lt;Foo&gt;
     * for an anonymous new HttpRequestHelper&lt;HttpResult&lt;Foo&gt;&gt;() {}. A raw superclass gives Object.
     */
    public static Type getSuperclassTypeParameter(Class<?> clazz, int index) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            Type superclass = c.getGenericSuperclass();
            if (superclass instanceof ParameterizedType) {
                return ((ParameterizedType) superclass).getActualTypeArguments()[index];
            }
        }
        return Object.class;
    }
}
