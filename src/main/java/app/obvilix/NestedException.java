/*
 * Checked exception that carries a second exception in its own public cause field, apart from
 * Throwable's built-in cause. When there is a message, toString writes it followed by ": ", then
 * adds a "caused by" line for the nested exception. Every printStackTrace overload prints this
 * trace, then a "Nested Exception: " header and the nested trace.
 */
package app.obvilix;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Exception that can wrap another exception.
 */
public final class NestedException extends Exception {

    /**
     * Only the Exception constructor sets it, and that constructor leaves the message null; the
     * other constructors leave this field null.
     */
    public Exception cause;

    public NestedException(String message) {
        super(message);
        this.cause = null;
    }

    public NestedException(Exception cause) {
        this.cause = cause;
    }

    public NestedException(String message, int code) {
        super(message);
    }

    @Override
	public final String getMessage() {
        return super.getMessage();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        String result = super.getMessage();
        if (result != null) {
            sb.append(result).append(": ");
        }
        if (cause != null) {
            sb.append("\n  -- caused by: ").append(cause);
        }

        return sb.toString();
    }

    @Override
	public final void printStackTrace() {
        printStackTrace(System.err);
    }

    @Override
	public final void printStackTrace(PrintStream stream){
        super.printStackTrace(stream);
        if (cause != null) {
            stream.println("Nested Exception: ");
            cause.printStackTrace(stream);
        }
    }

    @Override
	public final void printStackTrace(PrintWriter writer){
        super.printStackTrace(writer);
        if (cause != null) {
            writer.println("Nested Exception: ");
            cause.printStackTrace(writer);
        }
    }
}
