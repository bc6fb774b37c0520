// Stands in for kotlin-stdlib's ContinuationImpl (renamed suspend.ContinuationBase), extends it:
// resuming runs invokeSuspend and, once it does not suspend, resumes the completion.
package suspend;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public abstract class ContinuationBase extends ContinuationImpl implements coroutine.Continuation {
    public ContinuationBase(coroutine.Continuation completion) {
        super(completion);
    }
}
