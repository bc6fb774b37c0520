/*
 * Chooses at collect time between two ways of feeding one downstream collector. For kind 0, every
 * upstream value goes through a SinkCollector that applies the transform before passing the value
 * on. For any other kind, the upstream is walked as an Iterable of MappedFlow and each one is
 * collected into the same downstream in turn, so the output is their values concatenated in
 * iteration order.
 */
package app.flowimpl;

import intrinsic.CoroutineSuspension;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import slots.Slot;

/**
 * Kind 0: the upstream ValueStream's values, each mapped by the suspending transform. Kind 1: the
 * MappedFlows of the upstream Iterable collected one after another.
 */
public final class MappedFlow implements ValueStream {
  public final int kind;
  public final Object upstream;
  public final Function2 transform;

  public MappedFlow(int kind, Object upstream, Function2 transform) {
    this.kind = kind;
    this.upstream = upstream;
    this.transform = transform;
  }

  @Override
  public final Object collect(ValueCollector downstream, Continuation continuation) {
    return this.kind == 0 ? collectMapped(downstream, continuation) : collectConcat(downstream, continuation);
  }

  private Object collectMapped(ValueCollector downstream, Continuation continuation) {
    CollectEmitContinuation c;
    if (continuation instanceof CollectEmitContinuation && (((CollectEmitContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
      c = (CollectEmitContinuation) continuation;
      c.label -= Integer.MIN_VALUE;
    } else {
      c = new CollectEmitContinuation(this, continuation);
    }
    if (c.label == 0) {
      // The transform is applied inside SinkCollector, so this method only waits for the upstream
      // collection to end. Kind 0 needs the upstream to be a ValueStream, or the cast fails.
      c.sink = new SinkCollector(downstream, this.transform);
      c.label = 1;
      if (((ValueStream) this.upstream).collect(c.sink, c) == CoroutineSuspension.COROUTINE_SUSPENDED) {
        return CoroutineSuspension.COROUTINE_SUSPENDED;
      }
    } else if (c.label == 1) {
      // This is the resumption after the upstream's collect suspended. Its failure, if any, is
      // rethrown; otherwise collection is done.
      ResultKt.throwOnFailure(c.result);
    } else {
      throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
    }
    return Unit.INSTANCE;
  }

  private Object collectConcat(ValueCollector downstream, Continuation continuation) {
    SharedCollectContinuation c;
    if (continuation instanceof SharedCollectContinuation && (((SharedCollectContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
      c = (SharedCollectContinuation) continuation;
      c.label -= Integer.MIN_VALUE;
    } else {
      c = new SharedCollectContinuation(this, continuation);
    }
    if (c.label == 0) {
      c.collector = downstream;
      // The iterator is kept in the frame's Slot, so a resumed call moves on to the next flow
      // rather than restarting. An empty Iterable emits nothing.
      c.slot = new Slot(downstream, ((Iterable) this.upstream).iterator());
    } else if (c.label == 1) {
      ResultKt.throwOnFailure(c.result);
    } else {
      throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
    }
    while (c.slot.values.hasNext()) {
      // Each element must be a MappedFlow. It is stored in the frame and collected fully before
      // the next one is taken.
      c.intermediate = (MappedFlow) c.slot.values.next();
      c.label = 1;
      if (c.intermediate.collect(c.collector, c) == CoroutineSuspension.COROUTINE_SUSPENDED) {
        return CoroutineSuspension.COROUTINE_SUSPENDED;
      }
    }
    return Unit.INSTANCE;
  }
}
