/*
 * Keeps the sink and value across suspensions of SinkCollector.emit on target. On resume it
 * records the outcome, sets label's sign bit and calls emit again with a null value.
 */
package app.flowimpl;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EmitContinuation extends ContinuationImpl {
  public Object result;
  public int label;
  public SinkCollector sink;
  public Object value;
  public final SinkCollector target;

  public EmitContinuation(SinkCollector sink, Continuation continuation) {
    super(continuation);
    this.target = sink;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    this.label |= Integer.MIN_VALUE;
    return this.target.emit(null, this);
  }
}
