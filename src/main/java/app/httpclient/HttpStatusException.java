/*
 * Connection failure that carries an HTTP status code, such as 404, together with its message. As
 * a ConnectionFailureException it is also an IOException.
 */
package app.httpclient;

public class HttpStatusException extends ConnectionFailureException {

    private static final long serialVersionUID = -7186627969477257933L;

    private final int statusCode;

    public HttpStatusException(int statusCode, String s) {
        super(s);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

}
