// Stands in for kotlin-stdlib's ContinuationImpl (renamed suspend.ContinuationBase), extends it:
// resuming runs invokeSuspend and, once it does not suspend, resumes the completion.
package suspend;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public abstract class ContinuationBase extends ContinuationImpl {
    public ContinuationBase(Continuation completion) {
        super(completion);
    }
}
