/*
 * Keeps the collector, intermediate flow and slot across suspensions of MappedFlow.collect on
 * source. Resuming stores the outcome, sets label's sign bit and re-enters collect with a null
 * collector, returning collect's answer.
 */
package app.flowimpl;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import slots.Slot;

public final class SharedCollectContinuation extends ContinuationImpl {
  public Object result;
  public int label;
  public ValueCollector collector;
  public MappedFlow intermediate;
  public Slot slot;
  public final MappedFlow source;

  public SharedCollectContinuation(MappedFlow flow, Continuation continuation) {
    super(continuation);
    this.source = flow;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    this.label |= Integer.MIN_VALUE;
    return this.source.collect(null, this);
  }
}
