// Stands in for the futures library's already-completed futures.
package futures;

import concurrent.FutureCompleter;
import com.google.common.util.concurrent.ListenableFuture;

public final class ImmediateFuture {
    public static final ListenableFuture NULL_FUTURE = of(null);

    private ImmediateFuture() {
    }

    public static ListenableFuture of(Object value) {
        FutureCompleter future = new FutureCompleter();
        future.set(value);
        return future;
    }
}
