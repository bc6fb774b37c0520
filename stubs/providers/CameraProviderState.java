// Stands in for CameraX's process camera provider state: the CameraX instance, context, futures
// and cameras, guarded by lock.
package providers;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import cameracore.CameraX;
import com.google.common.util.concurrent.ListenableFuture;

public final class CameraProviderState {
    public final Object lock = new Object();
    public CameraX cameraX;
    public Context context;
    public ListenableFuture initFuture;
    public ListenableFuture shutdownFuture;
    public final Map<Object, Object> cameraMap = new HashMap<>();
    public final Map<Object, Object> cameraInfoMap = new HashMap<>();
}
