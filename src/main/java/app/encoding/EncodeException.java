package app.encoding;

/**
 * The image could not be encoded.
 */
public class EncodeException extends Exception {
    public EncodeException(String message, Throwable cause) {
        super(message, cause);
    }
}
