// Stands in for CameraX's settable surface: a future of the surface its provider gives.
package processing;

import concurrent.FutureCompleter;
import com.google.common.util.concurrent.ListenableFuture;

public final class SettableSurface {
    private final FutureCompleter surface = new FutureCompleter();

    public ListenableFuture getSurface() {
        return surface;
    }

    public void provide(Object value) {
        surface.set(value);
    }

    public void close() {
        surface.cancel(false);
    }
}
