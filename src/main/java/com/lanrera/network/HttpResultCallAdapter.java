/*
 * Lets Retrofit methods that return HttpResultBean run synchronously on the calling thread. The
 * call executes immediately, its decoded body is returned, and I/O failures are rethrown unchecked
 * as NetworkException.
 */
package com.lanrera.network;

import java.io.IOException;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;

//Retrofit CallAdapter，同步执行Call并返回HttpResultBean
public class HttpResultCallAdapter<R> implements CallAdapter {
    private Type type;

    @Override
    public Object adapt(Call call) {
        return executeBody(call);
    }

    public HttpResultCallAdapter(Type type) {
        this.type = type;
    }

    @Override
    public Type responseType() {
        return type;
    }

    public HttpResultBean<R> executeBody(Call<HttpResultBean<R>> call) {
        try {
            // Retrofit gives a null body for non-2xx responses, so callers can receive null here.
            return call.execute().body();
        } catch (IOException e) {
            throw new NetworkException(e);
        }
    }
}
