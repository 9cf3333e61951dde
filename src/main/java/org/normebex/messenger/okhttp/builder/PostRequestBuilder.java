package org.normebex.messenger.okhttp.builder;

/** A POST of its content, JSON by default. */
public class PostRequestBuilder extends OkHttpRequestBuilder {

    public PostRequestBuilder() {
        body = "";
    }
}
