package app.concurrent;

import com.google.common.util.concurrent.SettableFuture;

/**
 * Completes its future with a value or an exception; only the first completion counts.
 */
public class Completer {
    public final SettableFuture<Object> future = SettableFuture.create();

    public boolean set(Object value) {
        return future.set(value);
    }

    public boolean setException(Throwable throwable) {
        return future.setException(throwable);
    }
}
