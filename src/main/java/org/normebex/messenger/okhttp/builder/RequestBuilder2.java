package org.normebex.messenger.okhttp.builder;

import org.normebex.messenger.okhttp.HttpMethod;

/** What an HTTP request is made from: its method and url. */
public class RequestBuilder2 {

    private HttpMethod method = HttpMethod.GET;
    private String url;

    public RequestBuilder2 setMethod(HttpMethod method) {
        this.method = method;
        return this;
    }

    public RequestBuilder2 addUrl(String url) {
        this.url = url;
        return this;
    }


    public String getUrl() {
        return url;
    }
}
