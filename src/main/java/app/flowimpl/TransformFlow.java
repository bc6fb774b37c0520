/*
 * Wraps an upstream flow with a completion action that runs once the upstream finishes, whether
 * normally or not. The upstream's values go straight to downstream. The frame's TransformState
 * records the collector and any error, so a resumed call can tell which of three steps it is in:
 * waiting for the upstream, running the action after a failure, or running it after success.
 */
package app.flowimpl;

import channels.TransformState;

import intrinsic.CoroutineSuspension;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function3;

/**
 * The upstream's values, then the suspending completion action with the upstream's error (null on
 * success). After an error the action may not emit: its ThrowingCollector ends with that error.
 */
public final class TransformFlow implements ValueStream {
  public final ValueStream upstream;
  public final Function3 action;

  public TransformFlow(ValueStream upstream, Function3 action) {
    this.upstream = upstream;
    this.action = action;
  }

  @Override
  public final Object collect(ValueCollector downstream, Continuation continuation) {
    return transform(downstream, continuation);
  }

  public final Object transform(ValueCollector downstream, Continuation continuation) {
    TransformContinuation c;
    if (continuation instanceof TransformContinuation && (((TransformContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
      c = (TransformContinuation) continuation;
      c.label -= Integer.MIN_VALUE;
    } else {
      c = new TransformContinuation(this, continuation);
    }
    Throwable failure = null;
    switch (c.label) {
      case 0:
        c.state = new TransformState(downstream);
        c.label = 1;
        try {
          // Values are collected straight into downstream. An error thrown while collecting is
          // caught so that the action still runs.
          if (this.upstream.collect(downstream, c) == CoroutineSuspension.COROUTINE_SUSPENDED) {
            return CoroutineSuspension.COROUTINE_SUSPENDED;
          }
        } catch (Throwable e) {
          failure = e;
        }
        break;
      case 1:
        try {
          // This is the resumption after the upstream suspended. A failed result becomes the
          // failure handed to the action.
          ResultKt.throwOnFailure(c.result);
        } catch (Throwable e) {
          failure = e;
        }
        break;
      case 2:
        ResultKt.throwOnFailure(c.result);
        // The action has finished after a failure. Unless the action threw its own error, the
        // upstream's error saved in the state is rethrown.
        throw FlowOpsKt.rethrow(c.state.error);
      case 3:
        ResultKt.throwOnFailure(c.result);
        return Unit.INSTANCE;
      default:
        throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
    }
    if (failure != null) {
      c.state.error = failure;
      c.label = 2;
      // The action sees the failure as its cause and gets a ThrowingCollector in place of
      // downstream. If the action throws a different error, collectSafely attaches the failure to
      // it as suppressed.
      if (FlowOpsKt.collectSafely(new ThrowingCollector(failure), this.action, failure, c) == CoroutineSuspension.COROUTINE_SUSPENDED) {
        return CoroutineSuspension.COROUTINE_SUSPENDED;
      }
      throw FlowOpsKt.rethrow(failure);
    }
    c.label = 3;
    // On success, the action gets a null cause and the state's collector, so it can emit further
    // values after the upstream's.
    if (FlowOpsKt.collectSafely(c.state.collector, this.action, null, c) == CoroutineSuspension.COROUTINE_SUSPENDED) {
      return CoroutineSuspension.COROUTINE_SUSPENDED;
    }
    return Unit.INSTANCE;
  }
}
