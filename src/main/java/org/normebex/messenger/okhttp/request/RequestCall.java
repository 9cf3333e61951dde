/*
 * Runs a built request on the shared default HttpHelper client. It can run now on the caller's
 * thread, or queued with the outcome delivered on the main thread.
 */
package org.normebex.messenger.okhttp.request;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.okhttp.HttpHelper;
import org.normebex.messenger.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/** A built request: run it now, or in the background with the result handed to a callback on the main thread. */
public class RequestCall {

    private final Request request;
    private final int id;

    public RequestCall(Request request, int id) {
        this.request = request;
        this.id = id;
    }

    /**
     * This blocks the calling thread, and the caller owns the returned Response and must close it.
     */
    public Response execute() throws IOException {
        return HttpHelper.getInstance(null).getClient().newCall(request).execute();
    }

    public <T> void execute(Callback<T> callback) {
        HttpHelper.getInstance(null).getClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AndroidUtilities.runOnUIThread(() -> callback.onError(call, e, id));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Parsing happens here on OkHttp's background thread. The response is closed when
                // this block ends, so a callback must read the body inside parseNetworkResponse,
                // not later.
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        // A non-2xx status, for example 404, is reported to onError as an
                        // IOException that carries the code, and the body is not parsed.
                        IOException e = new IOException("request failed with code " + r.code());
                        AndroidUtilities.runOnUIThread(() -> callback.onError(call, e, id));
                        return;
                    }
                    T result = callback.parseNetworkResponse(r, id);
                    AndroidUtilities.runOnUIThread(() -> callback.onResponse(result, id));
                } catch (Exception e) {
                    // Any exception thrown while parsing goes to onError, so exactly one of
                    // onResponse or onError runs for each reply.
                    AndroidUtilities.runOnUIThread(() -> callback.onError(call, e, id));
                }
            }
        });
    }
}
