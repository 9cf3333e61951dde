/*
 * Reads the whole reply body into one string before RequestCall hands it to onResponse.
 */
package org.normebex.messenger.okhttp.callback;

import okhttp3.Response;

/** Takes the reply as text. */
public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }
}
