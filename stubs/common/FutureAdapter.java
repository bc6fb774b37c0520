// Stands in for the futures library's callback-to-future adapter.
package common;

import concurrent.FutureCompleter;
import concurrent.FutureResolver;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * Here the completer itself is the returned future.
 */
public final class FutureAdapter {
    private FutureAdapter() {
    }

    public static ListenableFuture getFuture(FutureResolver resolver) {
        FutureCompleter completer = new FutureCompleter();
        try {
            completer.tag = resolver.attachCompleter(completer);
        } catch (Exception e) {
            completer.setException(e);
        }
        return completer;
    }
}
