package app.httpclient;

import org.apache.http.y_2;

/**
 * Retry decision from the response and the execution count, plus the delay before retrying.
 */
public interface RetryTiming {

    boolean shouldRetry( y_2 response,
                               int executionCount,  org.apache.http.protocol.g_2 context);

    long getRetryInterval();

}
