/*
 * Keeps the sink between suspensions of MappedFlow.collect. Resuming records the outcome, flags
 * label's sign bit and calls collect again with a null collector, passing its answer back.
 */
package app.flowimpl;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CollectEmitContinuation extends ContinuationImpl {
  public Object result;
  public int label;
  public SinkCollector sink;
  public final MappedFlow source;

  public CollectEmitContinuation(MappedFlow flow, Continuation continuation) {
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
