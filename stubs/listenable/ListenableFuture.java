// Stands in for the futures library's listenable future (untyped): Guava's ListenableFuture.
package listenable;

public interface ListenableFuture extends com.google.common.util.concurrent.ListenableFuture<Object> {
}
