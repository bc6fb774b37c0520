/*
 * A one-value flow: each collect calls the suspending producer once, emits what it returns to the
 * collector, and then ends. Its frame resumes either after the producer suspends, taking the
 * produced value from the resumption, or after the emit suspends, in which case it finishes at
 * once.
 */
package app.flowimpl;

import intrinsic.CoroutineSuspension;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

/**
 * Emits the value its suspending producer returns.
 */
public final class SourceFlow implements ValueStream {
  public final Function1 producer;

  public SourceFlow(Function1 producer) {
    this.producer = producer;
  }

  @Override
  public final Object collect(ValueCollector downstream, Continuation continuation) {
    FlowWrapperContinuation c;
    if (continuation instanceof FlowWrapperContinuation && (((FlowWrapperContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
      c = (FlowWrapperContinuation) continuation;
      c.label -= Integer.MIN_VALUE;
    } else {
      c = new FlowWrapperContinuation(this, continuation);
    }
    Object produced;
    switch (c.label) {
      case 0:
        c.collector = downstream;
        c.label = 1;
        // The producer is called again on every collect, so two collectors get two separate
        // results.
        produced = this.producer.invoke(c);
        if (produced == CoroutineSuspension.COROUTINE_SUSPENDED) {
          return produced;
        }
        break;
      case 1:
        ResultKt.throwOnFailure(c.result);
        produced = c.result;
        break;
      case 2:
        ResultKt.throwOnFailure(c.result);
        return Unit.INSTANCE;
      default:
        throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
    }
    // The value is stored in the frame before emitting. An error from the producer or from the
    // emit propagates to the caller.
    c.value = produced;
    c.label = 2;
    if (c.collector.emit(produced, c) == CoroutineSuspension.COROUTINE_SUSPENDED) {
      return CoroutineSuspension.COROUTINE_SUSPENDED;
    }
    return Unit.INSTANCE;
  }
}
