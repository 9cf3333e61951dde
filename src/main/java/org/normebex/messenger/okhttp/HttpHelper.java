package org.normebex.messenger.okhttp;

import org.normebex.messenger.okhttp.builder.RequestBuilder2;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The app's HTTP client (one per configuration, the default one for null) and its requests. */
public class HttpHelper {

    private static volatile HttpHelper defaultInstance;

    private final OkHttpClient client;

    private HttpHelper(RequestConfig config) {
        client = new OkHttpClient.Builder()
                .connectTimeout(config.connectTimeout, TimeUnit.SECONDS)
                .readTimeout(config.readTimeout, TimeUnit.SECONDS)
                .build();
    }

    public static HttpHelper getInstance(RequestConfig config) {
        if (config != null) {
            return new HttpHelper(config);
        }
        HttpHelper local = defaultInstance;
        if (local == null) {
            synchronized (HttpHelper.class) {
                local = defaultInstance;
                if (local == null) {
                    defaultInstance = local = new HttpHelper(new RequestConfig());
                }
            }
        }
        return local;
    }

    public OkHttpClient getClient() {
        return client;
    }

    /** A GET of the builder's url. */
    public static Request.Builder buildGetRequest(RequestBuilder2 builder) {
        return new Request.Builder().url(builder.getUrl()).get();
    }
}
