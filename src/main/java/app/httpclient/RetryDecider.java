/*
 * Decides whether to retry after an IOException, given the count of failed attempts and the
 * context.
 */
package app.httpclient;

import java.io.IOException;

public interface RetryDecider {

    boolean retryRequest(IOException exception, int failedAttempts, org.apache.http.protocol.HttpContext context);
}
