// Stands in for kotlinx-coroutines' Iterable.asFlow(): a cold flow emitting the values in order.
package source;

import app.flowimpl.CollectContinuation;
import app.flowimpl.ValueCollector;
import app.flowimpl.ValueStream;
import intrinsic.CoroutineSuspension;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import slots.Slot;

public final class CollectSource implements ValueStream {
    public final Iterable values;

    public CollectSource(Iterable values) {
        this.values = values;
    }

    @Override
    public Object collect(ValueCollector downstream, Continuation continuation) {
        CollectContinuation c;
        if (continuation instanceof CollectContinuation && (((CollectContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            c = (CollectContinuation) continuation;
            c.label -= Integer.MIN_VALUE;
        } else {
            c = new CollectContinuation(this, continuation);
        }
        if (c.label == 0) {
            c.slot = new Slot(downstream, values.iterator());
        } else if (c.label == 1) {
            ResultKt.throwOnFailure(c.result);
        } else {
            throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        while (c.slot.values.hasNext()) {
            c.label = 1;
            // Values go straight to the collector, whereas kotlinx's flow builder wraps it in a
            // SafeCollector that checks cancellation and context on each emit.
            if (c.slot.collector.emit(c.slot.values.next(), c) == CoroutineSuspension.COROUTINE_SUSPENDED) {
                return CoroutineSuspension.COROUTINE_SUSPENDED;
            }
        }
        return Unit.INSTANCE;
    }
}
