// Stands in for CameraX's Futures (renamed M.k): hands on to guava's Futures.
package M;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;

public final class k_2 {
    private k_2() {
    }

    public static void a(ListenableFuture<Object> future, FutureCallback<Object> callback, Executor executor) {
        Futures.addCallback(future, callback, executor);
    }

    /** A future with the given one's outcome whose cancelling leaves the given one running. */
    public static ListenableFuture<Object> f(ListenableFuture<Object> future) {
        m_2 out = new m_2(2, null);
        out.c(Futures.nonCancellationPropagating(future));
        return out;
    }
}
