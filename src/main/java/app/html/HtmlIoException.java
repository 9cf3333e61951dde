package app.html;

import java.io.IOException;

/**
 * Adapter from IOException to unchecked RuntimeException
 */

public class HtmlIoException extends RuntimeException {

    /**
     * The cause always arrives as an IOException, which is why getIoException can cast it.
     */
    public HtmlIoException(IOException cause) {
        super(cause);
    }

    /**
     * Cast cause to IOException
     *
     * @return IOException object cause of this exception
     */
    public IOException getIoException() {
        // Returns null only if a null cause was passed to the constructor.
        return (IOException) getCause();
    }

    public HtmlIoException(String message) {
        // The message is wrapped in an IOException so getIoException works the same for both
        // constructors. getMessage() then returns the cause's toString(), e.g.
        // "java.io.IOException: msg".
        super(new IOException(message));
    }
}
