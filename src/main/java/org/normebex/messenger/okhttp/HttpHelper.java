/*
 * Builds OkHttp clients from RequestConfig timeouts and turns a RequestBuilder2 into an OkHttp
 * Request.Builder. A null config gets one shared client that is created on first use with
 * RequestConfig's defaults. A non-null config gets a fresh client on every call. The static
 * request helpers read the builder's parameters in insertion order and add them either as a form
 * body or as query parameters, depending on the builder's method.
 */
package org.normebex.messenger.okhttp;

import org.normebex.messenger.okhttp.builder.RequestBuilder2;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The app's HTTP client (one per configuration, the default one for null) and its requests. */
public class HttpHelper {

    /**
     * This is volatile so that the double-checked read in getInstance sees a fully built instance.
     */
    private static volatile HttpHelper defaultInstance;

    private final OkHttpClient client;

    private HttpHelper(RequestConfig config) {
        client = new OkHttpClient.Builder()
                .connectTimeout(config.connectTimeout, TimeUnit.SECONDS)
                .readTimeout(config.readTimeout, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Each call with a non-null config builds a new OkHttpClient, so callers that want to reuse
     * one should keep the returned helper.
     */
    public static HttpHelper getInstance(RequestConfig config) {
        if (config != null) {
            return new HttpHelper(config);
        }
        HttpHelper local = defaultInstance;
        if (local == null) {
            synchronized (HttpHelper.class) {
                // The field is read again under the lock because another thread may have created
                // the instance between the first check and taking the lock.
                local = defaultInstance;
                if (local == null) {
                    defaultInstance = local = new HttpHelper(new RequestConfig());
                }
            }
        }
        return local;
    }

    public static HttpHelper create(RequestConfig config) {
        return getInstance(config);
    }

    public static HttpHelper client(RequestConfig config) {
        return getInstance(config);
    }

    public OkHttpClient getClient() {
        return client;
    }

    public OkHttpClient client() {
        return client;
    }

    public OkHttpClient okHttpClient() {
        return client;
    }

    /** A POST of the parameters as a form. */
    public static Request.Builder buildPostRequest(RequestBuilder2 builder) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : builder.getParams().getValues().entrySet()) {
            // String.valueOf turns a null value into the text "null" rather than skipping it.
            form.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return new Request.Builder().url(builder.getUrl()).post(form.build());
    }

    /** A GET with the parameters in the query. */
    public static Request.Builder buildGetRequest(RequestBuilder2 builder) {
        // HttpUrl.get throws IllegalArgumentException when the address is not a valid http or
        // https URL. Parameters are appended after any query the address already has.
        HttpUrl.Builder url = HttpUrl.get(builder.getUrl()).newBuilder();
        for (Map.Entry<String, Object> entry : builder.getParams().getValues().entrySet()) {
            url.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return new Request.Builder().url(url.build()).get();
    }

    /** The request of the builder's method. */
    public static Request.Builder prepare(RequestBuilder2 builder) {
        // Any method other than POST, including null, falls back to GET.
        return builder.getMethod() == HttpMethod.POST ? buildPostRequest(builder) : buildGetRequest(builder);
    }

    public static Request.Builder toRequestBuilder(RequestBuilder2 builder) {
        return prepare(builder);
    }
}
