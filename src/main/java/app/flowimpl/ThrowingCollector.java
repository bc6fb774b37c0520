/*
 * Collector that fails every emit with the same stored throwable, whatever value it receives.
 * Checked throwables are thrown as they are, not wrapped.
 */
package app.flowimpl;

import kotlin.coroutines.Continuation;

public final class ThrowingCollector implements ValueCollector {
  public final Throwable error;

  public ThrowingCollector(Throwable error) {
    this.error = error;
  }

  @Override
  public final Object emit(Object value, Continuation continuation) {
    // rethrow never returns normally; the leading throw only lets the method end without a return
    // value.
    throw ThrowingCollector.<RuntimeException>rethrow(this.error);
  }

  // Rethrows any throwable, checked or not, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
