/*
 * Keeps the channel and its state across suspensions of FlowOpsKt.produceChannel. On resume it
 * records the outcome, sets label's sign bit and re-enters produceChannel with a null first
 * argument.
 */
package app.flowimpl;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import runtime.Channel;

import source.ChannelState;

public final class ProduceContinuation extends ContinuationImpl {
  public Channel channel;
  public ChannelState state;
  public Object result;
  public int label;

  public ProduceContinuation(Continuation continuation) {
    super(continuation);
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    this.label |= Integer.MIN_VALUE;
    return FlowOpsKt.produceChannel(null, this);
  }
}
