package org.normebex.messenger.okhttp;

/** Timeouts of an HTTP client, in seconds. */
public class RequestConfig {
    public int connectTimeout = 15;
    public int readTimeout = 30;
}
