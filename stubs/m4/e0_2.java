// Stands in for CameraX's executors (renamed m4.e0): a() runs a task on the calling thread (guava).
package m4;

import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Executor;

public final class e0_2 {
    private e0_2() {
    }

    public static Executor a() {
        return MoreExecutors.directExecutor();
    }
}
