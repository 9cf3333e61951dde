package app.httpclient;

import org.apache.http.y_2;

/**
 * Decides retries by the error thrown and by the message sent.
 */
public interface RetryHandler {

    boolean isRetryableError( Throwable error);

    boolean isRetryableRequest( y_2 message);

}
