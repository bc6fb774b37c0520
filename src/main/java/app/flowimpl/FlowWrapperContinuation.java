/*
 * Keeps the collector and current value across suspensions of SourceFlow.collect. Resuming stores
 * the outcome, sets label's sign bit and calls collect again with a null collector, returning its
 * answer.
 */
package app.flowimpl;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FlowWrapperContinuation extends ContinuationImpl {
  public Object result;
  public Object value;
  public int label;
  public ValueCollector collector;
  public final SourceFlow flow;

  public FlowWrapperContinuation(SourceFlow flow, Continuation continuation) {
    super(continuation);
    this.flow = flow;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    this.label |= Integer.MIN_VALUE;
    return this.flow.collect(null, this);
  }
}
