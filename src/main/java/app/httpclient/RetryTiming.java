/*
 * Decides from a response and an execution count whether to retry, and supplies the wait interval
 * between attempts.
 */
package app.httpclient;

import org.apache.http.HttpResponse;

public interface RetryTiming {

    boolean shouldRetry( HttpResponse response,
                               int executionCount,  org.apache.http.protocol.HttpContext context);

    long getRetryInterval();

}
