// Stands in for a renamed callback group (t4.o): kind 1 watches a session's open future; an open that
// fails closes the session.
package t4;

import com.google.common.util.concurrent.FutureCallback;

import v.F0;

public final class o_2 implements FutureCallback<Object> {
    public final int kind;
    public final Object target;

    public o_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onSuccess(Object result) {
    }

    @Override
    public void onFailure(Throwable t) {
        F0 session = (F0) target;
        session.k("openCaptureSession failed: " + t);
        session.i();
    }
}
