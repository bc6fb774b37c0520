/*
 * Keeps the buffer, collector, consume flag and channel iterator across suspensions of
 * FlowOpsKt.produceValues. On resume it records the outcome, sets label's sign bit and calls
 * produceValues again with null and false placeholders.
 */
package app.flowimpl;

import channels.Buffer;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.channels.ChannelIterator;

public final class ProducerContinuation extends ContinuationImpl {
  public Buffer buffer;
  public ValueCollector collector;
  public boolean consume;
  public ChannelIterator iterator;
  public Object result;
  public int label;

  public ProducerContinuation(Continuation continuation) {
    super(continuation);
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    this.label |= Integer.MIN_VALUE;
    return FlowOpsKt.produceValues(null, null, false, this);
  }
}
