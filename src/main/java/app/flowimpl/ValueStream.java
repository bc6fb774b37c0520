/*
 * Source that pushes its values into a downstream collector.
 */
package app.flowimpl;

import kotlin.coroutines.Continuation;

public interface ValueStream {
  Object collect(ValueCollector downstream, Continuation continuation);
}
