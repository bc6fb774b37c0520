package app.futures;

/**
 * Told how a future completed: Guava's FutureCallback.
 */
public interface FutureCallback extends com.google.common.util.concurrent.FutureCallback<Object> {
}
