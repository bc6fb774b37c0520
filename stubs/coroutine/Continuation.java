// Stands in for kotlin-stdlib's Continuation (renamed coroutine.Continuation), is one.
package coroutine;

public interface Continuation extends kotlin.coroutines.Continuation<Object> {
}
