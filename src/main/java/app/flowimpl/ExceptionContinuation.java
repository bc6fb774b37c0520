/*
 * Keeps the caught error across suspensions of FlowOpsKt.collectSafely. On resume it records the
 * outcome, flags label's sign bit and re-enters collectSafely with null arguments.
 */
package app.flowimpl;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ExceptionContinuation extends ContinuationImpl {
  public Object result;
  public Throwable error;
  public int label;

  public ExceptionContinuation(Continuation continuation) {
    super(continuation);
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    this.label |= Integer.MIN_VALUE;
    return FlowOpsKt.collectSafely(null, null, null, this);
  }
}
