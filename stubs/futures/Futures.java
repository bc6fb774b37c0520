// Stands in for the futures library's helpers: hands on to Guava's Futures.
package futures;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;

public final class Futures {
    private Futures() {
    }

    public static void addCallback(ListenableFuture<?> future, com.google.common.util.concurrent.FutureCallback<Object> callback, Executor executor) {
        com.google.common.util.concurrent.Futures.addCallback(future, callback, executor);
    }

    public static ListenableFuture<Object> transformAsync(ListenableFuture<?> input, AsyncFunction<Object, Object> function, Executor executor) {
        return com.google.common.util.concurrent.Futures.transformAsync((ListenableFuture<Object>) input, function, executor);
    }
}
