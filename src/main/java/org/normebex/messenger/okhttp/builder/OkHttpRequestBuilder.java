/*
 * Its setters chain, and build() turns the collected state into a RequestCall.
 */
package org.normebex.messenger.okhttp.builder;

import org.normebex.messenger.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A request built step by step: address, headers, query parameters and, when a body is given, a
 * POST of that body in the given media type (JSON by default).
 */
public class OkHttpRequestBuilder {

    protected String url;
    protected int id;
    /**
     * header() replaces earlier values of a name, while addHeader() adds another value alongside
     * them.
     */
    protected final Headers.Builder headers = new Headers.Builder();
    /**
     * Putting the same name again replaces its value but keeps the name's first position.
     */
    protected final LinkedHashMap<String, String> params = new LinkedHashMap<>();
    protected String body;
    /**
     * The media type is only used when a body is set.
     */
    protected MediaType mediaType = MediaType.get("application/json; charset=utf-8");

    public OkHttpRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public OkHttpRequestBuilder header(String name, String value) {
        // A null value becomes an empty string, because OkHttp's header builder rejects null.
        headers.set(name, value != null ? value : "");
        return this;
    }

    public OkHttpRequestBuilder addHeader(String name, String value) {
        headers.add(name, value != null ? value : "");
        return this;
    }

    public OkHttpRequestBuilder addParams(String name, String value) {
        params.put(name, value);
        return this;
    }

    public OkHttpRequestBuilder mediaType(MediaType mediaType) {
        // A null media type keeps the current one instead of clearing it.
        if (mediaType != null) {
            this.mediaType = mediaType;
        }
        return this;
    }

    public OkHttpRequestBuilder body(String body) {
        this.body = body;
        return this;
    }

    public OkHttpRequestBuilder content(String content) {
        return body(content);
    }

    public RequestCall build() {
        HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            httpUrl.addQueryParameter(entry.getKey(), entry.getValue());
        }
        Request.Builder request = new Request.Builder().url(httpUrl.build()).headers(headers.build());
        // A null body leaves OkHttp's default GET in place. Any non-null body, even an empty one
        // as PostRequestBuilder sets, makes the request a POST.
        if (body != null) {
            request.post(RequestBody.create(body, mediaType));
        }
        // The id travels with the call and is passed back to every callback method, so callers can
        // tell their replies apart.
        return new RequestCall(request.build(), id);
    }
}
