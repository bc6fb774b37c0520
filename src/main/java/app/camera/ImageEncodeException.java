package app.camera;

/**
 * A failed step of turning a captured image into its result; code 1 is an encoding failure and
 * code 0 a failed Exif read.
 */
public class ImageEncodeException extends Exception {
    public final int code;

    public ImageEncodeException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }
}
