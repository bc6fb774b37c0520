/*
 * Keeps transform state across suspensions of TransformFlow.transform. On resume it records the
 * outcome, sets label's sign bit and calls transform again with a null first argument, returning
 * its answer.
 */
package app.flowimpl;

import channels.TransformState;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class TransformContinuation extends ContinuationImpl {
  public Object result;
  public int label;
  public TransformState state;
  public final TransformFlow source;

  public TransformContinuation(TransformFlow flow, Continuation continuation) {
    super(continuation);
    this.source = flow;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    this.label |= Integer.MIN_VALUE;
    return this.source.transform(null, this);
  }
}
