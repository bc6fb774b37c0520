// Stands in for CameraX's renamed resolvers: kind 2 completes CameraX's shutdown, kind 6 fetches
// the observable's current value on the main thread.
package inputcontent;

import androidx.lifecycle.C_2;
import app.obvilix.MultiTypeHolder;
import common.CameraExecutors;
import concurrent.FutureCompleter;
import concurrent.FutureResolver;

public final class CallbackResolver implements FutureResolver {
    private final int kind;
    private final Object target;

    public CallbackResolver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object attachCompleter(FutureCompleter completer) {
        if (kind == 2) {
            completer.set(null);
            return "CameraX shutdownInternal";
        }
        CameraExecutors.mainThreadExecutor().execute(() -> {
            Object value = ((C_2) ((MultiTypeHolder) target).getFirst()).value;
            if (value == null) {
                completer.setException(new IllegalStateException("Observable has not yet been initialized with a value."));
            } else {
                completer.set(value);
            }
        });
        return target + " [fetch]";
    }
}
