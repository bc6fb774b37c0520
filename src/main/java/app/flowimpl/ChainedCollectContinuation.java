package app.flowimpl;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import sinks.ChannelSink;

/**
 * Holds the buffer, job and upstream of UpstreamFlow.collect between suspensions.
 */
public final class ChainedCollectContinuation extends ContinuationImpl {
  public FlowBuffer buffer;
  public ValueCollector collector;
  public final UpstreamFlow flow;
  public ChannelSink job;
  public Object result;
  public Object value;
  public int label;
  public UpstreamFlow upstream;

  public ChainedCollectContinuation(UpstreamFlow flow, Continuation continuation) {
    super(continuation);
    this.flow = flow;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    this.label |= Integer.MIN_VALUE;
    // collect's own answer is passed on: COROUTINE_SUSPENDED while it waits, else its result.
    return this.flow.collect(null, this);
  }
}
