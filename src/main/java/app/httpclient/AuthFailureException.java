/*
 * Checked authentication-failure exception. It sits under HttpAuthException, and so under Apache's
 * ProtocolException, and each constructor passes its arguments straight to the parent.
 */
package app.httpclient;

public class AuthFailureException extends HttpAuthException {

    private static final long serialVersionUID = 6830063487001091803L;

    public AuthFailureException() {
        super();
    }

    public AuthFailureException(String message) {
        super(message);
    }

    public AuthFailureException(String message, Throwable throwable) {
        super(message, throwable);
    }

}
