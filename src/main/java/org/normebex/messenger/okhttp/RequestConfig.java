package org.normebex.messenger.okhttp;

/** Settings of one request; the shared client's defaults (15 s timeouts) apply. */
public class RequestConfig {
}
