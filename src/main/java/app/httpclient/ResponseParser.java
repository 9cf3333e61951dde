package app.httpclient;

import java.io.IOException;

import org.apache.http.y_2;

/**
 * Generic response handler interface.
 */
public interface ResponseParser<T> {

    /**
     * Processes a response.
     */
    T parseResponse( y_2 response)
            throws ConnectionFailureException, IOException;

}
