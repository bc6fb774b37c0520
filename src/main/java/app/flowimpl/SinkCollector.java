/*
 * A collector stage used by MappedFlow. Each emitted value passes through the suspending
 * transform, and the result is emitted to the downstream collector. The frame can resume after
 * either call suspends, so downstream receives values one at a time in arrival order.
 */
package app.flowimpl;

import intrinsic.CoroutineSuspension;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

/**
 * Maps each value with the suspending transform and emits the result downstream.
 */
public final class SinkCollector implements ValueCollector {
  public final ValueCollector downstream;
  public final Function2 transform;

  public SinkCollector(ValueCollector downstream, Function2 transform) {
    this.downstream = downstream;
    this.transform = transform;
  }

  @Override
  public final Object emit(Object value, Continuation continuation) {
    EmitContinuation c;
    if (continuation instanceof EmitContinuation && (((EmitContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
      c = (EmitContinuation) continuation;
      c.label -= Integer.MIN_VALUE;
    } else {
      c = new EmitContinuation(this, continuation);
    }
    Object mapped;
    switch (c.label) {
      case 0:
        // The collector is kept in the frame, so a resumption after the transform suspends emits
        // through the same downstream.
        c.sink = this;
        c.label = 1;
        mapped = this.transform.invoke(value, c);
        if (mapped == CoroutineSuspension.COROUTINE_SUSPENDED) {
          return mapped;
        }
        break;
      case 1:
        ResultKt.throwOnFailure(c.result);
        // This is the resumption after the transform suspended: once checked for failure, its
        // result is the mapped value.
        mapped = c.result;
        break;
      case 2:
        ResultKt.throwOnFailure(c.result);
        // This is the resumption after the downstream emit suspended; nothing more remains to do
        // for this value.
        return Unit.INSTANCE;
      default:
        throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
    }
    c.value = mapped;
    c.label = 2;
    if (c.sink.downstream.emit(mapped, c) == CoroutineSuspension.COROUTINE_SUSPENDED) {
      return CoroutineSuspension.COROUTINE_SUSPENDED;
    }
    return Unit.INSTANCE;
  }
}
