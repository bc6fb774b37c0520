// Stands in for CameraX's observable: observers with their executors, and the current value.
package cameraimpl;

import java.util.concurrent.Executor;

import com.google.common.util.concurrent.ListenableFuture;

public interface Observable {
    void addListener(Executor executor, Observer observer);

    void removeListener(Observer observer);

    ListenableFuture fetchData();
}
