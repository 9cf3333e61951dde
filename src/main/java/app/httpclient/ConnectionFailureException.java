/*
 * IOException subtype for connection failures that can carry a cause.
 */
package app.httpclient;

import java.io.IOException;

public class ConnectionFailureException extends IOException {

    private static final long serialVersionUID = -5596590843227115865L;

    public ConnectionFailureException() {
        super();
    }

    public ConnectionFailureException(String message) {
        super(message);
    }

    public ConnectionFailureException(Throwable cause) {
        // The cause is attached with initCause after a super call with no message. Because of
        // this, getMessage returns null here rather than the cause's text.
        super();
        initCause(cause);
    }

    public ConnectionFailureException(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }

}
