/*
 * Suspending helpers for the flow classes, each written as a resumable step machine. A frame
 * object holds the label of the step to resume at, the result the call was resumed with, and any
 * state that must survive a suspension. A first call builds a new frame. When the awaited value
 * arrives, the same frame comes back with the sign bit of its label set, and the helper clears
 * that bit and continues at the stored step. Whenever a callee returns COROUTINE_SUSPENDED, the
 * helper returns it too and leaves the frame to finish the work later.
 */
package app.flowimpl;

import channels.Buffer;

import intrinsic.CoroutineSuspension;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function3;

import runtime.Channel;

import source.ChannelState;

public final class FlowOpsKt {
  private FlowOpsKt() {
  }

  /**
   * Runs the completion action on the collector; an error it throws carries the upstream's cause
   * as suppressed.
   */
  public static Object collectSafely(ValueCollector collector, Function3 action, Throwable cause, Continuation continuation) {
    ExceptionContinuation c;
    // A frame of this type with the sign bit set is a resumption: the bit is cleared and execution
    // continues at the saved label. Otherwise the caller's continuation is wrapped in a new frame.
    if (continuation instanceof ExceptionContinuation && (((ExceptionContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
      c = (ExceptionContinuation) continuation;
      c.label -= Integer.MIN_VALUE;
    } else {
      c = new ExceptionContinuation(continuation);
    }
    try {
      if (c.label == 0) {
        // The cause is saved in the frame before the action is invoked. That way, after a
        // resumption, an error from the action can still get the cause attached as suppressed.
        c.error = cause;
        c.label = 1;
        if (action.invoke(collector, cause, c) == CoroutineSuspension.COROUTINE_SUSPENDED) {
          return CoroutineSuspension.COROUTINE_SUSPENDED;
        }
      } else if (c.label == 1) {
        ResultKt.throwOnFailure(c.result);
      } else {
        throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
      }
      return Unit.INSTANCE;
    } catch (Throwable e) {
      // The cause is not attached to itself, which addSuppressed would reject. With a null cause,
      // the action's error passes on unchanged.
      if (c.error != null && c.error != e) {
        e.addSuppressed(c.error);
      }
      throw rethrow(e);
    }
  }

  /**
   * Sends the channel's values, waiting while it is full, then closes it.
   */
  public static Object produceChannel(Channel channel, Continuation continuation) {
    ProduceContinuation c;
    if (continuation instanceof ProduceContinuation && (((ProduceContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
      c = (ProduceContinuation) continuation;
      c.label -= Integer.MIN_VALUE;
    } else {
      c = new ProduceContinuation(continuation);
    }
    if (c.label == 0) {
      c.channel = channel;
      // The iterator lives in the frame, so a resumed call continues with the next value instead
      // of starting over. An empty iterable closes the channel at once.
      c.state = new ChannelState(channel.values.iterator());
    } else if (c.label == 1) {
      ResultKt.throwOnFailure(c.result);
    } else {
      throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
    }
    while (c.state.values.hasNext()) {
      // Setting label 1 before each send means that a resumption after a suspended send checks for
      // failure and then re-enters the loop.
      c.label = 1;
      if (c.channel.send(c.state.values.next(), c) == CoroutineSuspension.COROUTINE_SUSPENDED) {
        return CoroutineSuspension.COROUTINE_SUSPENDED;
      }
    }
    c.channel.close();
    return Unit.INSTANCE;
  }

  /**
   * Emits every value received from the buffer until it is closed; with consume the buffer is
   * cancelled afterwards, with the error if one ended the loop.
   */
  public static Object produceValues(ValueCollector collector, Buffer buffer, boolean consume, Continuation continuation) {
    ProducerContinuation c;
    if (continuation instanceof ProducerContinuation && (((ProducerContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
      c = (ProducerContinuation) continuation;
      c.label -= Integer.MIN_VALUE;
    } else {
      c = new ProducerContinuation(continuation);
    }
    if (c.label == 0) {
      c.collector = collector;
      c.buffer = buffer;
      c.consume = consume;
      c.iterator = buffer.iterator();
    }
    try {
      Object hasNext = null;
      // Label 1 resumes with the answer from hasNext. Label 2 resumes after a suspended emit, and
      // because its label is not 1, the loop calls hasNext again before that value is used.
      if (c.label == 1 || c.label == 2) {
        ResultKt.throwOnFailure(c.result);
        hasNext = c.result;
      } else if (c.label != 0) {
        throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
      }
      while (true) {
        if (c.label != 1) {
          c.label = 1;
          hasNext = c.iterator.hasNext(c);
          if (hasNext == CoroutineSuspension.COROUTINE_SUSPENDED) {
            return CoroutineSuspension.COROUTINE_SUSPENDED;
          }
        }
        if (!(Boolean) hasNext) {
          break;
        }
        c.label = 2;
        if (c.collector.emit(c.iterator.next(), c) == CoroutineSuspension.COROUTINE_SUSPENDED) {
          return CoroutineSuspension.COROUTINE_SUSPENDED;
        }
      }
    } catch (Throwable e) {
      // Any failure, including one delivered on resumption, cancels the buffer with that error
      // when consume is set, and then propagates.
      if (c.consume) {
        c.buffer.cancel(e);
      }
      throw rethrow(e);
    }
    // On a normal end, the buffer is cancelled with no cause, but only when consume is set.
    if (c.consume) {
      c.buffer.cancel(null);
    }
    return Unit.INSTANCE;
  }

  // Rethrows any throwable, checked or not, without declaring it.
  @SuppressWarnings("unchecked")
  static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The unchecked cast erases to Throwable, so the original exception is thrown unchanged. The
    // RuntimeException return type lets callers write throw rethrow(e); the call itself never
    // returns.
    throw (T) thrown;
  }
}
