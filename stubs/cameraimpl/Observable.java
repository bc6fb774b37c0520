// Stands in for CameraX's observable: observers with their executors, and the current value.
package cameraimpl;

import java.util.concurrent.Executor;

import listenable.ListenableFuture;

public interface Observable {
    void addListener(Executor executor, Observer observer);

    void removeListener(Observer observer);

    ListenableFuture fetchData();
}
