package org.normebex.messenger.okhttp.builder;

/** A GET with its parameters in the query. */
public class GetRequestBuilder extends OkHttpRequestBuilder {
}
