// Stands in for the libraries' unchecked wrapper of a checked failure.
package errors;

public class UncheckedException extends RuntimeException {
    public UncheckedException(String message, Throwable cause) {
        super(message, cause);
    }

    public UncheckedException(Throwable cause) {
        super(cause);
    }
}
