/*
 * Base checked authentication exception. It extends Apache's ProtocolException, and therefore
 * HttpException, and AuthFailureException subclasses it.
 */
package app.httpclient;

import org.apache.http.ProtocolException;

public class HttpAuthException extends ProtocolException {

    private static final long serialVersionUID = 4418824536372559326L;

    public HttpAuthException() {
        super();
    }

    public HttpAuthException(String message) {
        super(message);
    }

    public HttpAuthException(String message, Throwable throwable) {
        super(message, throwable);
    }

}
