package app.httpclient;

import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * Generic response handler interface.
 */
public interface ResponseParser<T> {

    /**
     * Processes a response.
     */
    T parseResponse( HttpResponse response)
            throws ConnectionFailureException, IOException;

}
