// Stands in for CameraX's handler-scheduled future: the task a handler runs, completing the
// attached completer with the callable's result.
package executors;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import concurrent.FutureCompleter;

public final class HandlerScheduledFuture implements Runnable {
    public final AtomicReference<FutureCompleter> completerRef = new AtomicReference<>();
    private final Callable<?> callable;

    public HandlerScheduledFuture(Callable<?> callable) {
        this.callable = callable;
    }

    @Override
    public void run() {
        FutureCompleter completer = completerRef.getAndSet(null);
        if (completer != null) {
            try {
                completer.set(callable.call());
            } catch (Exception e) {
                completer.setException(e);
            }
        }
    }
}
