// Stands in for CameraX's instance: init state (1 uninitialised, 2 initialising, 3 init failed,
// 4 initialised, 5 shut down), scheduler handler and the resources shutdown releases.
package cameracore;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.List;
import java.util.concurrent.ExecutorService;

import com.google.common.util.concurrent.ListenableFuture;

public final class CameraX {
    public final Object initializeLock = new Object();
    public final Handler schedulerHandler;
    public final List<Object> resources;
    public int initState;
    public ListenableFuture shutdownFuture;

    public CameraX(Handler schedulerHandler, List<Object> resources, int initState) {
        this.schedulerHandler = schedulerHandler;
        this.resources = resources;
        this.initState = initState;
    }

    public static void releaseResources(List<Object> resources) {
        for (Object resource : resources) {
            if (resource instanceof ExecutorService) {
                ((ExecutorService) resource).shutdown();
            } else if (resource instanceof HandlerThread) {
                ((HandlerThread) resource).quitSafely();
            }
        }
        resources.clear();
    }
}
