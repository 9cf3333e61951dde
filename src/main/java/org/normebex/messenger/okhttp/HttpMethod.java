package org.normebex.messenger.okhttp;

/** The HTTP methods the app's requests use. */
public enum HttpMethod {
    GET,
    POST
}
