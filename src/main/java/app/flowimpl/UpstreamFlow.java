/*
 * Keeps one current value that any number of concurrent collectors observe. Writers change it only
 * through compareAndSet, which on success marks every registered FlowBuffer as pending or wakes
 * its waiting collector. Each collector owns one FlowBuffer and adds it to the shared slot list
 * when it starts. It then loops: read the value, emit it if it differs from what it emitted last,
 * and suspend until its buffer is marked. Changes that land while a collector is busy collapse
 * into one pending mark, so the collector may skip intermediate values, but its next read sees the
 * latest value.
 */
package app.flowimpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import flowsymbols.NullSymbol;
import intrinsic.CoroutineSuspension;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import sinks.ChannelSink;

/**
 * State flow cell: holds the current value, NullSymbol.NULL in place of null, and replaces it only
 * by compare-and-set against the value actually stored.
 */
public class UpstreamFlow implements ValueStream {
    /**
     * Updates the volatile state field atomically. The comparison is by reference, not by equals.
     */
    public static final AtomicReferenceFieldUpdater<UpstreamFlow, Object> STATE =
            AtomicReferenceFieldUpdater.newUpdater(UpstreamFlow.class, Object.class, "state");

    private volatile Object state;
    /**
     * Guarded by this object's monitor; it holds one buffer per active collector.
     */
    private final List<FlowBuffer> slots = new ArrayList<>();

    public UpstreamFlow(Object initialState) {
        // A null initial value is stored as NullSymbol.NULL, so the state is never null.
        this.state = initialState == null ? NullSymbol.NULL : initialState;
    }

    public boolean compareAndSet(Object expect, Object update) {
        if (!STATE.compareAndSet(this, expect, update)) {
            return false;
        }
        // A change wakes every collector.
        List<FlowBuffer> waiting;
        synchronized (this) {
            // The list is copied under the lock and the buffers are marked outside it. So
            // collectors are never woken while the monitor is held, and concurrent adds or removes
            // cannot disturb the iteration.
            waiting = new ArrayList<>(slots);
        }
        for (FlowBuffer slot : waiting) {
            slot.makePending();
        }
        return true;
    }

    /**
     * Emits the current value, then each later one that differs from the last emitted; never
     * returns normally. The slot is dropped when collection ends with an error.
     */
    @Override
    public Object collect(ValueCollector collector, Continuation continuation) {
        ChainedCollectContinuation c;
        if (continuation instanceof ChainedCollectContinuation && (((ChainedCollectContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            c = (ChainedCollectContinuation) continuation;
            c.label -= Integer.MIN_VALUE;
        } else {
            c = new ChainedCollectContinuation(this, continuation);
        }
        if (c.label == 0) {
            c.upstream = this;
            c.collector = collector;
            c.buffer = new FlowBuffer();
            // The job built from the collector's context lets each pass throw if the collector has
            // been cancelled.
            c.job = new ChannelSink(c.getContext());
            synchronized (this) {
                // The buffer is registered before the first read of the state. So a change made
                // after this point leaves a pending mark or wakes the collector, and is never
                // lost.
                slots.add(c.buffer);
            }
        }
        try {
            ResultKt.throwOnFailure(c.result);
            while (true) {
                switch (c.label) {
                    case 0:
                        Object newState = STATE.get(this);
                        c.job.ensureActive();
                        // The decision rests on equality with the last emitted value. If the state
                        // goes from A to B and back to A before this collector reads it, A is not
                        // emitted again. The first pass always emits, because c.value starts null
                        // and the state never is.
                        if (c.value == null || !c.value.equals(newState)) {
                            c.value = newState;
                            c.label = 1;
                            // NullSymbol.NULL is handed to the collector as null.
                            if (c.collector.emit(newState == NullSymbol.NULL ? null : newState, c) == CoroutineSuspension.COROUTINE_SUSPENDED) {
                                return CoroutineSuspension.COROUTINE_SUSPENDED;
                            }
                        }
                        // fall through
                    case 1:
                        // A mark left by an earlier change skips the wait. Otherwise the collector
                        // suspends until compareAndSet marks or wakes this buffer.
                        if (!c.buffer.takePending()) {
                            c.label = 2;
                            if (c.buffer.awaitPending(c) == CoroutineSuspension.COROUTINE_SUSPENDED) {
                                return CoroutineSuspension.COROUTINE_SUSPENDED;
                            }
                        }
                        // fall through
                    case 2:
                        // Returns to reading the state. The loop ends only through an exception.
                        c.label = 0;
                        break;
                    default:
                        throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
                }
            }
        } catch (Throwable e) {
            synchronized (this) {
                // The buffer leaves the shared list before the error propagates, so later changes
                // stop marking it.
                slots.remove(c.buffer);
            }
            throw e;
        }
    }
}
