package org.normebex.messenger.okhttp;

public enum HttpMethod {
    GET,
    POST
}
