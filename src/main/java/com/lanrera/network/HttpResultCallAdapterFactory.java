/*
 * Retrofit call adapter factory that accepts only methods whose raw return type is HttpResultBean.
 * Each accepted method gets an HttpResultCallAdapter holding its full generic return type.
 */
package com.lanrera.network;

import android.support.annotation.Nullable;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;

public class HttpResultCallAdapterFactory extends CallAdapter.Factory {
    public static HttpResultCallAdapterFactory create() {
        return new HttpResultCallAdapterFactory();
    }

    @Override
    @Nullable
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) != HttpResultBean.class) {
            // Returning null tells Retrofit to try the next registered factory.
            return null;
        }
        return new HttpResultCallAdapter<>(returnType);
    }
}
