package org.normebex.messenger.okhttp.callback;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

/** Takes the reply as JSON read into the type that the subclass names: new JsonCallback<Reply>() {...}. */
public abstract class JsonCallback<T> extends Callback<T> {

    private static final Gson gson = new Gson();

    @Override
    public T parseNetworkResponse(Response response, int id) throws Exception {
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return gson.fromJson(response.body().string(), type);
    }
}
