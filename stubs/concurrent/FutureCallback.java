// Stands in for the futures library's callback: hands on to Guava's FutureCallback.
package concurrent;

public interface FutureCallback extends com.google.common.util.concurrent.FutureCallback<Object> {
}
