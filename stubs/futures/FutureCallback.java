// Stands in for the futures library's callback: Guava's FutureCallback.
package futures;

public interface FutureCallback extends com.google.common.util.concurrent.FutureCallback<Object> {
}
