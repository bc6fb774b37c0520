/*
 * Receives values one at a time through a suspending emit.
 */
package app.flowimpl;

import kotlin.coroutines.Continuation;

public interface ValueCollector {
  Object emit(Object value, Continuation continuation);
}
