/*
 * Classifies a Throwable, or separately an HttpResponse, as retryable or not.
 */
package app.httpclient;

import org.apache.http.HttpResponse;

public interface RetryHandler {

    boolean isRetryableError( Throwable error);

    boolean isRetryableRequest( HttpResponse message);

}
