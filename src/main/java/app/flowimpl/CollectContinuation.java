/*
 * Keeps a slot between suspensions of CollectSource.collect. On resume it stores the outcome in
 * result, sets the sign bit of label, and re-enters collect with a null first argument, returning
 * collect's answer.
 */
package app.flowimpl;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import slots.Slot;

import source.CollectSource;

public final class CollectContinuation extends ContinuationImpl {
  public Slot slot;
  public Object result;
  /**
   * The OR sets only the top bit and leaves the lower bits as they were.
   */
  public int label;
  public final CollectSource flow;

  public CollectContinuation(CollectSource flow, Continuation continuation) {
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
