// Stands in for the futures library's completer and the future it completes (Guava's
// AbstractFuture); cancellation listeners run when the future is cancelled.
package concurrent;

import com.google.common.util.concurrent.AbstractFuture;

import java.util.concurrent.Executor;

public class FutureCompleter extends AbstractFuture<Object> {
    public Object tag;

    @Override
    public boolean set(Object value) {
        return super.set(value);
    }

    @Override
    public boolean setException(Throwable throwable) {
        return super.setException(throwable);
    }

    public void addCancellationListener(Runnable listener, Executor executor) {
        addListener(() -> {
            if (isCancelled()) {
                listener.run();
            }
        }, executor);
    }
}
