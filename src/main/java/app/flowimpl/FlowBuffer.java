package app.flowimpl;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.CancellableContinuationImpl;
import kotlinx.coroutines.DispatchedTaskKt;

/**
 * A collector's slot in UpstreamFlow: a pending change, or the collector waiting for one.
 */
public final class FlowBuffer {
  private boolean pending;
  private CancellableContinuationImpl<Unit> waiter;

  public synchronized boolean takePending() {
    boolean was = this.pending;
    this.pending = false;
    return was;
  }

  // The wait is cancellable: a cancelled collector resumes at once with its CancellationException
  // and leaves the slot, so a later change wakes nobody.
  public synchronized Object awaitPending(Continuation continuation) {
    if (takePending()) {
      return Unit.INSTANCE;
    }
    CancellableContinuationImpl<Unit> waiting = new CancellableContinuationImpl<>(IntrinsicsKt.intercepted(continuation), DispatchedTaskKt.MODE_CANCELLABLE);
    waiting.initCancellability();
    this.waiter = waiting;
    waiting.invokeOnCancellation(cause -> {
      synchronized (this) {
        if (this.waiter == waiting) {
          this.waiter = null;
        }
      }
      return Unit.INSTANCE;
    });
    return waiting.getResult();
  }

  // Wakes the waiting collector through its dispatcher, or leaves the change pending.
  public void makePending() {
    CancellableContinuationImpl<Unit> resumed;
    synchronized (this) {
      resumed = this.waiter;
      this.waiter = null;
      this.pending = resumed == null;
    }
    if (resumed != null) {
      resumed.resumeWith(Unit.INSTANCE);
    }
  }
}
