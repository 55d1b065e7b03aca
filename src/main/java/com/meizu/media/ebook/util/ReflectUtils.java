package com.meizu.media.ebook.util;

import com.meizu.media.ebook.model.HttpResult;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Reflection helpers of the HTTP loaders.
 */
public class ReflectUtils {
    /**
     * The type argument at index of the nearest generic superclass of clazz, e.g. HttpResult&lt;Foo&gt;
     * for an anonymous new HttpRequestHelper&lt;HttpResult&lt;Foo&gt;&gt;() {}. A raw superclass
     * (new HttpRequestHelper(...) {}) gives the reply type its own methods take, e.g.
     * handleSuccess(int, HttpResult&lt;Foo&gt;); Object if none does.
     */
    public static Type getSuperclassTypeParameter(Class<?> clazz, int index) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            Type superclass = c.getGenericSuperclass();
            if (superclass instanceof ParameterizedType) {
                Type type = ((ParameterizedType) superclass).getActualTypeArguments()[index];
                if (!(type instanceof TypeVariable)) {
                    return type;
                }
                break;
            }
        }
        for (Method method : clazz.getDeclaredMethods()) {
            for (Type type : method.getGenericParameterTypes()) {
                if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == HttpResult.class) {
                    return type;
                }
            }
        }
        return Object.class;
    }
}
