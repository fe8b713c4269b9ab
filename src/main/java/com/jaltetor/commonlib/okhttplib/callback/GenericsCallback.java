/*
 * Reads the whole response body as text. It returns the text directly when the callback's type
 * argument is String, and otherwise converts it with the supplied IGenericsSerializator.
 */
package com.jaltetor.commonlib.okhttplib.callback;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class GenericsCallback<T> extends Callback<T> {
    IGenericsSerializator mGenericsSerializator;

    public GenericsCallback(IGenericsSerializator mGenericsSerializator) {
        this.mGenericsSerializator = mGenericsSerializator;
    }

    @Override
    public T parseNetworkResponse(Response response, int id) throws IOException {
        String string = response.body().string();

        // The type is read from the direct superclass, so this only works when a concrete subclass
        // supplies a real class argument, as in new GenericsCallback<User>(s){}. With a raw or
        // type-variable argument the cast fails.
        Type genType = getClass().getGenericSuperclass();
        Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
        Class<T> entityClass = (Class) params[0];

        if (entityClass == String.class) {
            return (T) string;
        }

        T bean = (T) mGenericsSerializator.transform(string, entityClass);
        return bean;

    }
}
