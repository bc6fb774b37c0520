// Stands in for CameraX's AsyncFunction (renamed M.a): turns an input into a future.
package M;

import com.google.common.util.concurrent.ListenableFuture;

public interface a_2 {
    ListenableFuture<Object> apply(Object input);
}
