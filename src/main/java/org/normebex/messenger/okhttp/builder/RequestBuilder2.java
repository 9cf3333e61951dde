/*
 * Setters chain and each paired name, such as setMethod and method, does the same thing.
 */
package org.normebex.messenger.okhttp.builder;

import org.normebex.messenger.okhttp.HttpMethod;
import org.normebex.messenger.okhttp.HttpParams;
import org.normebex.messenger.okhttp.RequestConfig;

/** What a request is made of: method, address, parameters and timeouts; HttpHelper turns it into an OkHttp request. */
public class RequestBuilder2 {

    /**
     * Requests default to GET with no parameters, so only the URL must be set.
     */
    private HttpMethod method = HttpMethod.GET;
    private String url;
    /**
     * This is never null. HttpHelper iterates it directly, so params(null) puts an empty set in
     * its place.
     */
    private HttpParams params = new HttpParams();
    /**
     * This stays null unless addConfig is called.
     */
    private RequestConfig config;

    public RequestBuilder2 method(HttpMethod method) {
        this.method = method;
        return this;
    }

    public RequestBuilder2 setMethod(HttpMethod method) {
        return method(method);
    }

    public RequestBuilder2 url(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder2 addUrl(String url) {
        return url(url);
    }

    public RequestBuilder2 params(HttpParams params) {
        this.params = params != null ? params : new HttpParams();
        return this;
    }

    public RequestBuilder2 addParams(HttpParams params) {
        return params(params);
    }

    public RequestBuilder2 addConfig(RequestConfig config) {
        this.config = config;
        return this;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public HttpParams getParams() {
        return params;
    }

    public RequestConfig getConfig() {
        return config;
    }
}
