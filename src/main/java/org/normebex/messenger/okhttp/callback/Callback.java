package org.normebex.messenger.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/** What to do with a request's reply: read it into a result, then take the result or the error. */
public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
