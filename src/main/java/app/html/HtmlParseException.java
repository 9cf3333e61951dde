/*
 * An unchecked exception that adds no state and only passes the four usual RuntimeException
 * constructor forms through to its parent.
 */
package app.html;

public final class HtmlParseException extends RuntimeException {

    public HtmlParseException() {
    }

    public HtmlParseException(String message) {
        super(message);
    }

    public HtmlParseException(Throwable cause) {
        super(cause);
    }

    public HtmlParseException(String message, Throwable cause) {
        super(message, cause);
    }


}
