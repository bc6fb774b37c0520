// Stands in for ListenableFuture (renamed E4.d): joined to guava's.
package E4;

import com.google.common.util.concurrent.ListenableFuture;

public interface d_2 extends ListenableFuture<Object> {
}
