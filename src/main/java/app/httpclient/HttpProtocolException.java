/*
 * Checked protocol-error exception under Apache's ProtocolException. It parallels
 * HttpAuthException but is not related to it by inheritance.
 */
package app.httpclient;

import org.apache.http.ProtocolException;

public class HttpProtocolException extends ProtocolException {

    private static final long serialVersionUID = 82685265288806048L;

    public HttpProtocolException() {
        super();
    }

    public HttpProtocolException(String message) {
        super(message);
    }

    public HttpProtocolException(String message, Throwable throwable) {
        super(message, throwable);
    }

}
