// Stands in for CameraX's executors: the main thread and the calling thread.
package common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class CameraExecutors {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private CameraExecutors() {
    }

    public static Executor mainThreadExecutor() {
        return command -> {
            if (Threads.isMainThread()) {
                command.run();
            } else {
                MAIN.post(command);
            }
        };
    }

    public static Executor directExecutor() {
        return Runnable::run;
    }
}
