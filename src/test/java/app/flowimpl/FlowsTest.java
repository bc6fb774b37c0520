/*
 * Drives the flow classes by hand, without a dispatcher. Each suspension puts its resume action
 * into the later queue, and the tests run those actions one at a time. Done is the outer
 * continuation that records the final result, and Recorder is a collector that records each value
 * and then suspends. The first test covers plain, mapped, concatenated, producer, completion,
 * channel and state flows, plus cancelling a collector on an unconfined dispatcher. The second
 * checks how an upstream failure reaches the completion hook and the outer continuation.
 */
package app.flowimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import channels.Buffer;
import intrinsic.CoroutineSuspension;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.channels.ChannelKt;
import org.junit.Test;
import runtime.Channel;
import source.CollectSource;

public class FlowsTest {
  /**
   * This is the marker a suspending call returns instead of a value, meaning its continuation will
   * be resumed later.
   */
  private static final Object SUSPENDED = CoroutineSuspension.COROUTINE_SUSPENDED;
  // Every suspension point leaves its resumption here; the test runs them one by one.
  private final ArrayDeque<Runnable> later = new ArrayDeque<>();

  /**
   * Done records the last result passed to resumeWith. done turns true on the first resumption,
   * whether the result is a success or a failure.
   */
  private static final class Done implements Continuation {
    Object result;
    boolean done;

    @Override
    public CoroutineContext getContext() {
      return EmptyCoroutineContext.INSTANCE;
    }

    @Override
    public void resumeWith(Object result) {
      this.result = result;
      this.done = true;
    }
  }

  /**
   * Every emit suspends, so a flow can move past a value only when the test runs the queued resume
   * action.
   */
  private final class Recorder implements ValueCollector {
    final List<Object> values = new ArrayList<>();

    @Override
    public Object emit(Object value, Continuation continuation) {
      values.add(value);
      later.add(() -> continuation.resumeWith(Unit.INSTANCE));
      return SUSPENDED;
    }
  }

  /**
   * When collect finishes without suspending, its return value is delivered to Done directly, so
   * both paths end in done.
   */
  private Done start(ValueStream flow, ValueCollector collector) {
    Done done = new Done();
    Object out = flow.collect(collector, done);
    if (out != SUSPENDED) {
      done.resumeWith(out);
    }
    return done;
  }

  private List<Object> collectAll(ValueStream flow) {
    Recorder recorder = new Recorder();
    Done done = start(flow, recorder);
    // If the queue runs empty before done is set, remove throws NoSuchElementException, which
    // fails the test for a flow that stalls.
    while (!done.done) {
      later.remove().run();
    }
    // Unit as the result means normal completion. A failure would arrive as a wrapped exception
    // and fail this check.
    assertSame(Unit.INSTANCE, done.result);
    return recorder.values;
  }

  private Function2 suspendingTimesTen() {
    return (value, continuation) -> {
      // The mapper suspends and resumes with ten times its input, so 1 and 2 come out as 10 and
      // 20.
      later.add(() -> ((Continuation) continuation).resumeWith((Integer) value * 10));
      return SUSPENDED;
    };
  }

  @Test
  public void eachFlowDeliversItsValuesInOrderAcrossSuspensions() {
    assertEquals(Arrays.asList(1, 2, 3), collectAll(new CollectSource(Arrays.asList(1, 2, 3))));
    MappedFlow first = new MappedFlow(0, new CollectSource(Arrays.asList(1, 2)), suspendingTimesTen());
    assertEquals(Arrays.asList(10, 20), collectAll(first));
    MappedFlow second = new MappedFlow(0, new CollectSource(Arrays.asList(3)), suspendingTimesTen());
    // The MappedFlow built with 1 and a list collects first and then second, so the values of both
    // appear in order: 10, 20, 30.
    assertEquals(Arrays.asList(10, 20, 30), collectAll(new MappedFlow(1, Arrays.asList(first, second), null)));
    Function1 producer = continuation -> {
      later.add(() -> ((Continuation) continuation).resumeWith("账单"));
      return SUSPENDED;
    };
    assertEquals(Arrays.asList("账单"), collectAll(new SourceFlow(producer)));
    // The completion hook runs after the upstream ends. With no cause it emits the marker text,
    // which lands after 1 and 2.
    Function3 completion = (collector, cause, continuation) -> ((ValueCollector) collector).emit(cause == null ? "完成" : cause, (Continuation) continuation);
    assertEquals(Arrays.asList(1, 2, "完成"), collectAll(new TransformFlow(new CollectSource(Arrays.asList(1, 2)), completion)));

    // A rendezvous channel: the producer waits for the consumer and the consumer for the producer.
    kotlinx.coroutines.channels.Channel channel = ChannelKt.Channel(0, kotlinx.coroutines.channels.BufferOverflow.SUSPEND, null);
    Done produced = new Done();
    // With capacity 0 the first send cannot complete until a receiver takes the value, so the
    // producer suspends straight away.
    assertSame(SUSPENDED, FlowOpsKt.produceChannel(new Channel(channel, Arrays.asList("a", "b", "c")), produced));
    assertEquals(Arrays.asList("a", "b", "c"), collectAll(new ValueStream() {
      @Override
      public Object collect(ValueCollector downstream, Continuation continuation) {
        return FlowOpsKt.produceValues(downstream, new Buffer(channel), true, continuation);
      }
    }));
    // The producer's outer continuation has run by the time all three values are collected.
    assertTrue(produced.done);

    // The state flow: current value first, then each change, equal values conflated.
    UpstreamFlow state = new UpstreamFlow("x");
    Recorder recorder = new Recorder();
    Done done = start(state, recorder);
    // The collector is still suspended in emit for x. The change succeeds, but y is delivered only
    // when the queued resume runs.
    assertTrue(state.compareAndSet("x", "y"));
    later.remove().run();
    assertEquals(Arrays.asList("x", "y"), recorder.values);
    // Running the resume for y leaves the collector waiting for a new value, with nothing queued.
    later.remove().run();
    assertTrue(later.isEmpty());
    // The expected value x is stale, because the current value is y, so the swap fails and nothing
    // changes.
    assertFalse(state.compareAndSet("x", "z"));
    // A different String object equal to y is accepted by the swap, but the equal value is
    // conflated and no emission is queued.
    assertTrue(state.compareAndSet("y", new String("y")));
    assertTrue(later.isEmpty());
    // Storing NullSymbol.NULL resumes the waiting collector at once, and it receives null, so the
    // value is recorded without draining the queue.
    assertTrue(state.compareAndSet(UpstreamFlow.STATE.get(state), flowsymbols.NullSymbol.NULL));
    assertEquals(Arrays.asList("x", "y", null), recorder.values);
    // A state flow never completes by itself, so Done stays unfinished.
    assertFalse(done.done);

    // A collecting job cancelled while it waits ends at once, and a later change wakes nobody.
    UpstreamFlow cell = new UpstreamFlow(1);
    List<Object> seen = new ArrayList<>();
    // The unconfined dispatcher runs the collector inline. The initial 1 is seen during launch,
    // and each successful swap delivers its value before compareAndSet returns.
    Job job = BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getUnconfined(), CoroutineStart.DEFAULT, (scope, k) ->
        cell.collect((value, c) -> {
          seen.add(value);
          return Unit.INSTANCE;
        }, k));
    assertTrue(cell.compareAndSet(1, 2));
    assertTrue(cell.compareAndSet(2, 3));
    // Cancelling while the collector waits completes the job at once. The later swap to 4
    // succeeds, but no collector sees it.
    job.cancel(null);
    assertTrue(job.isCompleted());
    assertTrue(job.isCancelled());
    assertTrue(cell.compareAndSet(3, 4));
    assertEquals(Arrays.asList(1, 2, 3), seen);
  }

  @Test
  public void throwingCollectorEndsCollectionWithTheUpstreamError() {
    IOException offline = new IOException("网络异常");
    // The source suspends and then resumes with a failure that wraps the exception.
    Function1 failing = continuation -> {
      later.add(() -> ((Continuation) continuation).resumeWith(kotlin.ResultKt.createFailure(offline)));
      return SUSPENDED;
    };
    List<Object> causes = new ArrayList<>();
    // The hook records the cause it is given and then tries to emit the marker text through the
    // collector it receives.
    Function3 completion = (collector, cause, continuation) -> {
      causes.add(cause);
      return ((ValueCollector) collector).emit("完成", (Continuation) continuation);
    };
    Recorder recorder = new Recorder();
    Done done = start(new TransformFlow(new SourceFlow(failing), completion), recorder);
    // One resumption is enough for the whole collection to finish, with the failure as its result.
    later.remove().run();
    assertTrue(done.done);
    try {
      kotlin.ResultKt.throwOnFailure(done.result);
      fail();
    } catch (Throwable e) {
      assertSame(offline, e);
    }
    // The completion hook saw the exact upstream exception as its cause, and the recorder received
    // no values at all.
    assertEquals(Arrays.asList(offline), causes);
    assertTrue(recorder.values.isEmpty());
  }
}
