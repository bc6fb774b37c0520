package app.flowimpl;

import coroutine.Continuation;

import intrinsic.CoroutineSuspension;

import kotlin.Unit;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * A collector's slot in UpstreamFlow: a pending change, or the collector waiting for one.
 */
public final class FlowBuffer {
  private boolean pending;
  private Continuation waiter;

  public synchronized boolean takePending() {
    boolean was = this.pending;
    this.pending = false;
    return was;
  }

  public synchronized Object awaitPending(Continuation continuation) {
    if (takePending()) {
      return Unit.INSTANCE;
    }
    this.waiter = continuation;
    return CoroutineSuspension.COROUTINE_SUSPENDED;
  }

  // Wakes the waiting collector through its dispatcher, or leaves the change pending.
  public void makePending() {
    Continuation resumed;
    synchronized (this) {
      resumed = this.waiter;
      this.waiter = null;
      this.pending = resumed == null;
    }
    if (resumed != null) {
      IntrinsicsKt.intercepted(resumed).resumeWith(Unit.INSTANCE);
    }
  }
}
